package com.elvavia.hybridwebapp.webkit

import java.io.InputStream

/**
 * The answer of a native route ([HybridNativeInterface.aditionnalUrlInsterception]) to the web view:
 * the data with its MIME type and, for text, its encoding.
 */
class URLResponse(val mimeType: String, val encoding: String?, val data: InputStream)
