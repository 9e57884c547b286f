/*
 * Brings the local web dist in line with the server copy, using the server's ETag as its version
 * marker. doInBackground fetches that ETag with a HEAD request and compares it with two values
 * kept in private preferences: the ETag of the installed dist, and the ETag of a zip that was
 * downloaded but not yet applied. A needed download runs asynchronously and reports back through
 * the Request completion methods. The replace step unzips into a temporary folder, checks the
 * result and then swaps it in. newETag must be set before any of these steps run.
 */
package com.elvavia.hybridwebapp.dist

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import com.elvavia.documentdownloader.DownloaderError
import com.elvavia.documentdownloader.DownloaderProgress
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.tools.UnzipCallback
import com.elvavia.hybridwebapp.tools.unzip
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs once as an AsyncTask and also listens for download completion and unzip progress, so
 * progress from both stages ends in onNextProgress.
 */
internal class LocalDistUpdateTask(private val distDwlURL: URL, private val mode: UpdateMode, context: Context, private val callback: LocalDistUpdateCallback) : AsyncTask<Void, Void, Void>(), Request.RequestCallCompletion, UnzipCallback {

  companion object {
    private fun getPreferences(context: Context): SharedPreferences {
      return context.getSharedPreferences(context.packageName + ".INFO", Context.MODE_PRIVATE)
    }

    private val ETAG_HEADER_KEY = "ETag"
    private val ETAG_KEY_PREFIX =  "ETag"
    private val WAITING_ETAG_KEY_PREFIX =  "WaitingETag"
  }

  private val preferences = getPreferences(context)
  private val zipDestination = File(AppSetting.distParentFolder, "${AppSetting.distName}.zip" )
  private val distTempDestination = File(AppSetting.distParentFolder, AppSetting.distName+"_temp")
  private val distDestination = File(AppSetting.distParentFolder, AppSetting.distName )
  /**
   * The keys include the URL, so each URL keeps its own installed and waiting ETags.
   */
  private val eTagKey = "${ETAG_KEY_PREFIX}_$distDwlURL"
  private val waitingETagKey = "${WAITING_ETAG_KEY_PREFIX}_$distDwlURL"
  /**
   * Starts at 0, so an initial report of 0 is not forwarded.
   */
  private var currentProgress = 0

  private lateinit var newETag: String

  override fun doInBackground(vararg params: Void?): Void? {
    try {
      newETag = getDistantETag()

      // A zip already downloaded for this ETag is reused. DOWNLOAD_ONLY only reports it; every
      // other mode applies it without downloading again.
      if ( isDownloadedAndWaiting() ) {
        if ( mode == UpdateMode.DOWNLOAD_ONLY ) {
          callback.onUpdateDownloadedAndWaiting()
        } else {
            replaceDist()
        }
      } else if ( !localIsUpToDate() ) {
        // Returns before the download ends; the outcome arrives later through callFinishCompletion
        // or callFailCompletion.
        downloadDist()
      } else if ( mode == UpdateMode.DOWNLOAD_ONLY ) {
        callback.onUpdateDownloadedAndWaiting()
      } else {
        callback.onLocalDistUpToDate()
      }
    } catch (e: Exception) {
      e.printStackTrace()
      callback.onUpdateFailed("${e.message}", localDistExists())
    }

    return null
  }

  private fun getDistantETag(): String {
    val connection = distDwlURL.openConnection() as HttpURLConnection

    connection.requestMethod = "HEAD"
    try {
      // Surrounding quotes are stripped, so "abc" compares as abc. A response without an ETag
      // throws here, and doInBackground turns that into onUpdateFailed.
      return connection.getHeaderField(ETAG_HEADER_KEY).trim('"')
    } finally {
      connection.disconnect()
    }
  }

  private fun isDownloadedAndWaiting() : Boolean {
    // Returns false when nothing is waiting, or when the server ETag has changed since the zip was
    // downloaded.
    return preferences.getString(waitingETagKey, null)?.let{ serverETag ->
      serverETag == newETag
    } ?: false
  }

  private fun localIsUpToDate() : Boolean {
    return preferences.getString(eTagKey, null)?.let{ localETag ->
      localETag == newETag
    } ?: false
  }

  private fun localDistExists() : Boolean {
    // The dist counts as present only if its index.html exists.
    return File(distDestination, "index.html" ).exists()
  }

  private fun downloadDist() {
    // If the old zip cannot be deleted, no download starts.
    if ( zipDestination.exists() && !zipDestination.delete()) {
      callback.onUpdateFailed( "Could not delete previous zip", localDistExists() )
      return
    }

    zipDestination.parentFile?.mkdirs()
    ( DistDownloader(url = distDwlURL, localUrl = URL("file://$zipDestination")) )
      .apply {
        setCallbackCompletion(this@LocalDistUpdateTask)
        start()
      }
  }

  override fun callProgressCompletion(progress: DownloaderProgress) {
    // Downloading fills the first half of the scale, so a reported 100 becomes 50.
    onNextProgress( progress.progress() / 2 )
  }

  override fun callFailCompletion(error: DownloaderError) {
    callback.onUpdateFailed( "${error.message}", localDistExists() )
  }

  override fun callFinishCompletion() {
    // The temporary folder must be empty before unzipping, so leftovers from an earlier run are
    // removed.
    if ( distTempDestination.exists() && !distTempDestination.deleteRecursively()  ) {
      callback.onUpdateFailed("Could not delete previous temporary unzipped dist", localDistExists())
      return
    }

    if ( mode == UpdateMode.DOWNLOAD_ONLY ) {
      // Records that this version is downloaded, so the next run can apply it without fetching it
      // again.
      preferences.edit().putString( waitingETagKey, newETag ).apply()
      callback.onUpdateDownloadedAndWaiting()
    } else {
      replaceDist()
    }
  }

  private fun replaceDist() {
    val unzipDest = unzip(zipDestination, distTempDestination, this)

    if ( unzipDest == null ) {
      callback.onUpdateFailed("Unzip failed", localDistExists())
    } else if (distTempDestination.listFiles().let{ files -> files == null || files.size == 0 }) {
      callback.onUpdateFailed("New dist is empty", localDistExists())
    } else if (!File( distTempDestination, "index.html").exists()) {
      callback.onUpdateFailed("New dist has no index.html", localDistExists())
    } else if ( distDestination.exists() && !distDestination.deleteRecursively() ) {
      // Could not delete previous dist
      callback.onUpdateFailed("Could not delete previous dist", localDistExists())
    } else if ( !distTempDestination.renameTo(distDestination) ) {
      // Could not rename new dist
      callback.onUpdateFailed("Could not rename new dist", localDistExists())
    } else if ( !distDestination.exists() ) {
      callback.onUpdateFailed("Could not find dist after update", localDistExists())
    } else {
      // The new ETag is saved only after a successful swap; a failed swap keeps the old ETag, so
      // the next run tries again.
      preferences.edit().putString(eTagKey, newETag).apply()
      preferences.edit().remove( waitingETagKey ).apply()
      callback.onLocalDistUpToDate()
    }
  }

  override fun unzipProgress(unzipCount: Int, zipTotal: Int) {
    // Unzipping fills the second half: entry 3 of 10 gives 3*50/10 + 50 = 65.
    onNextProgress( (unzipCount * 50 / zipTotal) + 50 )
  }

  private fun onNextProgress( nextProgress: Int ) {
    // Repeated values are dropped, so listeners see each percentage only once.
    if (currentProgress != nextProgress ) {
      currentProgress = nextProgress
      callback.onDistUpdateProgress(nextProgress)
    }
  }
}
