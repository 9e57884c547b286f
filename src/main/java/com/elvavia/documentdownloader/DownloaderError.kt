package com.elvavia.documentdownloader

/**
 * Why a download failed: [type] is "OTHER_EXCEPTION", "SERVER_CODE_ERROR" or "CANCELLED", [code] the HTTP status when the
 * server refused it.
 */
class DownloaderError(val type: String, msg: String?, val code: Int? = null, cause: Throwable? = null) : Exception(msg, cause) {

    constructor(type: String, e: Throwable) : this(type, e.localizedMessage ?: e.javaClass.simpleName, null, e)
}
