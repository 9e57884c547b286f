/*
 * Downloads one URL with OkHttp and streams the body to the file at localUrl, reporting through
 * the inherited completion callbacks. processResponse opens a buffered sink and hands off to
 * saveFile, turning IO and out-of-memory failures into OTHER_EXCEPTION failures. saveFile keeps
 * the response headers, copies the body in chunks of up to 12 KB and reports progress after each
 * chunk while it is at most 100. It stops with CANCELLED once cancel has set the flag, and reports
 * finish only when progress reaches exactly 100.
 */
package com.elvavia.hybridwebapp.dist

import com.elvavia.documentdownloader.DownloaderError
import com.elvavia.documentdownloader.DownloaderProgress
import java.io.File
import java.io.IOException
import java.net.URL
import okhttp3.Headers
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

internal class DistDownloader(url: URL, private var localUrl: URL?) : Request(url) {
    private var file: File? = null
    lateinit var headers: Headers
        private set

    override fun cancel() {
        // Only sets a flag; the download loop checks it after each chunk, so cancellation takes
        // effect at most one read later.
        this.isCancelling = true
    }

    override fun deinit() {
        // Clearing completion first means any callback reached afterwards is skipped by the null
        // checks.
        this.completion = null
        this.file = null
        super.deinit()
    }

    override fun getRequest(url: URL): okhttp3.Request {
        return okhttp3.Request.Builder()
            .url(url)
            .build()
    }

    override fun processResponse(response: Response) {
        // Setup the file
        file = File(localUrl!!.path)
        var bufferedSink: BufferedSink? = null
        try {
            bufferedSink = file!!.sink().buffer()
            this.saveFile(response, bufferedSink)
            bufferedSink.close()
        } catch (e: IOException) {
            if (completion != null) {
                completion!!.callFailCompletion(DownloaderError("OTHER_EXCEPTION", e))
            }
        } catch (exception: OutOfMemoryError) {
            if (completion != null) {
                completion!!.callFailCompletion(
                    DownloaderError(
                        "OTHER_EXCEPTION",
                        exception.localizedMessage
                    )
                )
            }
        } finally {
            // Closes the sink on failure paths as well; errors from closing are ignored so they
            // cannot hide a failure already reported.
            try {
                bufferedSink?.close()
            } catch (e: IOException) { }
        }
    }

    @Throws(IOException::class)
    private fun saveFile(response: Response, sink: BufferedSink) {
        // Headers
        this.headers = response.headers

        val responseBody = response.body!!

        // Init progress Check
        val progress = DownloaderProgress()
        progress.contentLength = responseBody.contentLength()
        // An empty body is reported as a failure and nothing is written.
        if (responseBody.contentLength() == 0L) {
            val error = DownloaderError(
                "OTHER_EXCEPTION",
                "Response Boby null"
            )
            if (completion != null) {
                completion!!.callFailCompletion(error)
            }
            return
        }

        // Get The Buffered source
        val bufferedSource = responseBody.source()

        // Setup the buffer
        var buffer = sink.buffer()
        // Each read moves at most 12 * 1024 = 12288 bytes, which are flushed to the file at once;
        // a result of -1 marks the end of the body.
        var read = bufferedSource.read(buffer, 12 * 1024)
        sink.flush()
        buffer.clear()

        var total: Long = 0
        // write result current buffer to file
        while (read > 0) {
            // total adds the previous chunk before the next read, so after chunks of 12288 and 500
            // bytes it holds 12788 when the end is reached.
            total += read

            // buffer
            buffer = sink.buffer()
            read = bufferedSource.read(buffer, 12 * 1024)
            sink.flush()
            buffer.clear()
            // Check cancellation
            if (this.isCancelling) {
                if (completion != null) {
                    completion!!.callFailCompletion(
                        DownloaderError(
                            "CANCELLED",
                            "Download is Cancelled"
                        )
                    )
                }
                break
            }
            // Report progress
            progress.totalRead = total
            if (progress.progress() <= 100) {
                if (completion != null) {
                    completion!!.callProgressCompletion(progress)
                }
            }
        }

        // Flush and release the buffer
        sink.flush()
        buffer.close()

        // Drain and close the source
        bufferedSource.buffer.readUnsafe()
        bufferedSource.buffer.clear()
        bufferedSource.close()

        // Notify completion once fully downloaded
        if (progress.progress() == 100) {
            if (completion != null) {
                completion!!.callFinishCompletion()
            }
        }
    }
}
