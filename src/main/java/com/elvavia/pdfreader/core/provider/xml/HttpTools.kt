/*
 * Maps a file extension to a MIME type string through a fixed table, ignoring case and falling
 * back to "application/octet-stream" for unknown extensions.
 */
package com.elvavia.pdfreader.core.provider.xml

import java.util.Locale

class HttpTools {
    companion object {
        fun mimeTypeFromFileExtension(extensionStr: String): String {
            val extension = extensionStr.lowercase(Locale.ROOT)
            // For example "PNG" becomes "png" and gives "image/png", while "webp" misses and takes
            // the "default" entry; getValue cannot throw because that key is in the table.
            return mimeTypes[extension] ?: mimeTypes.getValue("default")
        }

        /**
         * Keys must be lowercase, since lookups lowercase the extension with Locale.ROOT first.
         */
        private val mimeTypes: Map<String, String> = mapOf<String, String>(
            "js" to "application/javascript",
            "xhtml" to "application/xhtml+xml",
            "xml" to "text/xml",
            "html" to "text/html",
            "htm" to "text/html",
            "gif" to "image/gif",
            "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg",
            "png" to "image/png",
            "css" to "text/css",
            "woff" to "application/font-woff",
            "ttf" to "application/font-ttf",
            "otf" to "application/font-otf",
            "txt" to "text/plain",
            "svg" to "image/svg+xml",
            "mp4" to "video/mp4",
            "mp3" to "audio/mp3",
            "json" to "application/json",
            "ncx" to "application/x-dtbncx+xml",
            "default" to "application/octet-stream",
        )
    }
}
