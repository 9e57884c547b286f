/*
 * Streams one issue's download to a temporary file and reports to its Listener from the network
 * thread. start sends the request once. The callback either fails or saves the body chunk by
 * chunk, calling onProgress for each chunk, then renames the file and calls onFinish. The volatile
 * cancelled flag is shared by cancel, the read loop and fail, so that once cancel runs, the
 * partial file goes and no later onFail is reported.
 */
package com.elvavia.documentdownloader

import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads the .dly of one issue from a store url, off the caller's thread. The issue id goes as the "issue_id" query
 * parameter, the token as "x-user-token" (SYNCHRONIZED) or "x-anonymous-token" (ANONYMOUS). The body is streamed to
 * "<destination>.tmp", which becomes [destination] once complete.
 */
class DlyDownloader(
    private val url: URL,
    private val token: String,
    private val mode: Mode,
    private val issueId: String,
    private val destination: File,
    private val listener: Listener,
) {

    enum class Mode { SYNCHRONIZED, ANONYMOUS }

    interface Listener {
        fun onProgress(progress: DownloaderProgress)
        fun onFinish()
        fun onFail(error: DownloaderError)
    }

    companion object {
        /**
         * One client serves every downloader, with only its connect timeout set, to 30 seconds.
         */
        private val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build()
    }

    /** Why the download failed; null while it runs or once it succeeded. */
    var error: DownloaderError? = null
        private set

    private val temporary = File(destination.path + ".tmp")
    private var call: Call? = null
    @Volatile
    private var cancelled = false

    fun start() {
        val request = Request.Builder()
            .url(url.toString().toHttpUrl().newBuilder().addQueryParameter("issue_id", issueId).build())
            .header(if (mode == Mode.SYNCHRONIZED) "x-user-token" else "x-anonymous-token", token)
            .build()
        // enqueue returns at once; the callback runs on an OkHttp worker thread, and so do all
        // Listener calls.
        call = client.newCall(request).also { it.enqueue(callback) }
    }

    /** Stops the download and removes what was written of it; nothing is reported afterwards. */
    fun cancel() {
        // The flag is set before the call is cancelled, so the onFailure that cancelling can raise
        // finds it and stays silent.
        cancelled = true
        call?.cancel()
        temporary.delete()
    }

    private val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) = fail(DownloaderError("OTHER_EXCEPTION", e))

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // Any code but 200, including other 2xx codes, fails with that code.
                if (it.code != 200) {
                    fail(DownloaderError("SERVER_CODE_ERROR", "HTTP ${it.code}", it.code))
                    return
                }
                try {
                    save(it)
                } catch (e: IOException) {
                    fail(DownloaderError("OTHER_EXCEPTION", e))
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun save(response: Response) {
        val body = response.body!!
        val progress = DownloaderProgress()
        progress.contentLength = body.contentLength()
        temporary.parentFile?.mkdirs()
        body.byteStream().use { input ->
            temporary.outputStream().use { output ->
                val buffer = ByteArray(12 * 1024)
                var read = input.read(buffer)
                // The loop stops at end of stream (read gives -1) or on cancel, reporting after
                // each chunk of up to 12 KiB with the same progress object; a 36 KiB body gives at
                // least three reports.
                while (read >= 0 && !cancelled) {
                    output.write(buffer, 0, read)
                    progress.totalRead += read
                    listener.onProgress(progress)
                    read = input.read(buffer)
                }
            }
        }
        // A cancel that lands after the last read still discards the file, so destination only
        // appears for uncancelled downloads.
        if (cancelled) {
            temporary.delete()
        } else if (!temporary.renameTo(destination)) {
            // Thrown here, this reaches onResponse's catch and is reported as OTHER_EXCEPTION.
            throw IOException("Could not move ${temporary.name} to ${destination.name}")
        } else {
            listener.onFinish()
        }
    }

    private fun fail(error: DownloaderError) {
        // The partial file is removed even when cancelled; only the report is skipped.
        temporary.delete()
        if (cancelled) return
        this.error = error
        listener.onFail(error)
    }
}
