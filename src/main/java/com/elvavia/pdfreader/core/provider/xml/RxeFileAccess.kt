/*
 * Serves theme files and local web assets to a WebView as WebResourceResponse objects, building a
 * fresh WebViewAssetLoader for each request. responseDataForThemeApi takes the command from the
 * request path and a theme location, and themeFromUri routes it either to the bundled assets or to
 * a directory on storage. Both routes map the command to one of three theme files and log when no
 * data comes back, but still return the response. Every loader casts JNICore.globalContext to
 * Context, so it must be set before any call.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceResponse
import androidx.core.net.toUri
import androidx.webkit.WebViewAssetLoader
import com.elvavia.adeliverycore.JNICore
import com.elvavia.logger.Logger
import java.io.File

class RxeFileAccess {
    companion object {

        /**
         * The parent directory is registered under /public/ and the last segment is put back into
         * the URL, so the uri path itself acts as the theme directory: a path /x/themes/blue reads
         * /x/themes/blue/theme.json.
         */
        private fun loadThemeFromStorage(uri: Uri, fileString: String): WebResourceResponse? {
            val context = JNICore.globalContext as Context
            val lastPathSegmentId = uri.lastPathSegment
            val fileUri = File(uri.path.toString())

            val assetLoader = WebViewAssetLoader.Builder()
                .addPathHandler(
                    "/public/",
                    WebViewAssetLoader.InternalStoragePathHandler(context, fileUri.parentFile as File)
                )
                .build()

            val url = "https://appassets.androidplatform.net/public/$lastPathSegmentId/$fileString"
            val response = assetLoader.shouldInterceptRequest(url.toUri())

            if (response?.data == null) {
                val message = "Missing rxe Theme. See: http://reader-theme-docs.example"
                Logger.log(Log.ERROR, message)
                Log.e("Error Rxe Theme", "[\ud83d\udca5 Error Rxe] $message")
            }
            return response
        }

        private fun resolveThemeResponse(uri: Uri, apiCommand: String?): WebResourceResponse? {
            // An unknown command gets an empty UTF-8 response with no MIME type and no body,
            // rather than null.
            return when (apiCommand) {
                null -> loadThemeFromStorage(uri, "theme.json")
                "template" -> loadThemeFromStorage(uri, "theme-templates.js")
                "style.css" -> loadThemeFromStorage(uri, "theme-style.css")
                else -> WebResourceResponse(null, Charsets.UTF_8.name(), null)
            }
        }

        private fun themeFromAssets(uri: Uri, apiCommand: String?): WebResourceResponse? {
            // Assets are looked up in a folder named by the uri's last segment, so the default uri
            // gives rxe-base-stable/theme.json.
            return when (apiCommand) {
                null -> dataFromAsset("${uri.lastPathSegment}/theme.json")
                "template" -> dataFromAsset("${uri.lastPathSegment}/theme-templates.js")
                "style.css" -> dataFromAsset("${uri.lastPathSegment}/theme-style.css")
                else -> WebResourceResponse(null, Charsets.UTF_8.name(), null)
            }
        }

        fun dataFromAsset(filepath: String): WebResourceResponse? {
            val context = JNICore.globalContext as Context
            val assetLoader = WebViewAssetLoader.Builder()
                .addPathHandler(
                    "/assets/",
                    WebViewAssetLoader.AssetsPathHandler(context)
                )
                .build()
            val response = assetLoader.shouldInterceptRequest(
                "https://appassets.androidplatform.net/assets/$filepath".toUri()
            )
            if (response?.data == null) {
                val message = "Missing rxe Theme. See: http://reader-theme-docs.example"
                Logger.log(Log.ERROR, message)
                Log.e("Error Rxe Theme", "[\ud83d\udca5 Error Rxe] $message")
            }
            return response
        }

        fun responseDataForLocalHtml(jsRequestComponents: MutableList<String>): WebResourceResponse? {
            // Removes the first component from the caller's own list, which must not be empty; the
            // rest forms the asset path, so [x, js, app.js] gives js/app.js.
            jsRequestComponents.removeFirst()
            val filePath = jsRequestComponents.joinToString("/")
            return dataFromAsset(filePath)
        }

        fun responseDataForThemeApi(apiRequestComponents: MutableList<String>, themeUri: Uri): WebResourceResponse? {
            // This also changes the caller's list. The component after the removed one, if there
            // is one, is the command, so [x] selects theme.json and [x, template] selects
            // theme-templates.js.
            apiRequestComponents.removeAt(0)
            val apiCommand = if (apiRequestComponents.size > 0) {
                apiRequestComponents.first()
            } else {
                null
            }

            // A stored theme is used only when the uri is non-empty and its path exists on disk;
            // otherwise the bundled default theme is served.
            if (themeUri != Uri.EMPTY) {
                val rxeFile = File(themeUri.path.toString())
                if (rxeFile.exists()) return themeFromUri(themeUri, apiCommand)
            }

            val defaultUri = "file://android_assets/rxe-base-stable".toUri()
            return themeFromUri(defaultUri, apiCommand)
        }

        internal fun themeFromUri(uri: Uri, apiCommand: String?): WebResourceResponse? {
            return if (uri.normalizeScheme().toString().contains("android_assets/")) {
                themeFromAssets(uri, apiCommand)
            } else {
                resolveThemeResponse(uri, apiCommand)
            }
        }
    }
}
