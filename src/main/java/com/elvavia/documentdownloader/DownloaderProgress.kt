package com.elvavia.documentdownloader

/**
 * Bytes read out of the expected length of a download.
 */
class DownloaderProgress {
    /** The response's length, -1 when the server did not give it. */
    var contentLength: Long = -1
    var totalRead: Long = 0

    /** The percentage read, 0 while the length is unknown. */
    fun progress(): Int = if (contentLength > 0) (totalRead * 100 / contentLength).toInt() else 0
}
