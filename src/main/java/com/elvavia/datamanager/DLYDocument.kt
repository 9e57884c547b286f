package com.elvavia.datamanager

import com.elvavia.documentdownloader.DlyDownloader
import com.elvavia.documentdownloader.DownloaderError
import com.elvavia.documentdownloader.DownloaderProgress
import java.io.File
import java.net.URL

/**
 * An issue delivered as a .dly file, kept as "<uniqueId>.dly" with its metadata in "<uniqueId>.json".
 */
class DLYDocument internal constructor(
    uniqueId: String,
    metadata: org.json.JSONObject?,
    private val catalog: CatalogManager,
) : Document(uniqueId, metadata), DlyDownloader.Listener {

    companion object {
        /** The service documents are downloaded from. */
        var preferedDownloadId: PreferedDownloadId = PreferedDownloadId.Phenix
    }

    /** The running download, or the failed one (with its error) until [cancelDownload]. */
    @Volatile
    var downloader: DlyDownloader? = null
        private set

    internal val file: File
        get() = File(documentsFolder, "$uniqueId.dly")

    internal val metadataFile: File
        get() = File(documentsFolder, "$uniqueId.json")

    override val filePath: File?
        get() = file.takeIf { checkReadable() }

    /** True when the file is on disk and no download runs. */
    fun checkReadable(): Boolean = downloader == null && file.exists()

    /** Downloads the document from the store [url] with [token], sent as [mode] says. */
    fun downloadDLY(url: URL, token: String, mode: DlyDownloader.Mode) {
        downloader?.cancel()
        statusValue = NOT_DOWNLOADED
        downloader = DlyDownloader(url, token, mode, uniqueId, file, this)
        catalog.downloadStarted(this)
        downloader?.start()
    }

    /** Stops the download, or forgets a failed one, and leaves the document not downloaded. */
    fun cancelDownload() {
        val running = downloader ?: return
        downloader = null
        running.cancel()
        statusValue = NOT_DOWNLOADED
        catalog.downloadStopped(this)
    }

    override fun onProgress(progress: DownloaderProgress) {
        val value = progress.progress() / 100f
        if (value != statusValue) {
            statusValue = value
            catalog.changed(this)
        }
    }

    override fun onFinish() {
        metadataFile.writeText(toJson().toString())
        downloader = null
        statusValue = DOWNLOADED
        catalog.downloadStopped(this)
    }

    override fun onFail(error: DownloaderError) {
        statusValue = FAILED
        catalog.downloadStopped(this)
    }
}
