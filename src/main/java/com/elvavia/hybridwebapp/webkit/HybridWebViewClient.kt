package com.elvavia.hybridwebapp.webkit

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.elvavia.datamanager.dlyDocumentWith
import com.elvavia.hybridwebapp.AppSetting

import org.json.JSONObject

/**
 * The kiosk's web view client. It tells the native side when the front starts and ends loading, keeps
 * the front's version, serves the native routes and hands mail, phone and outside links to the apps
 * that open them.
 */
open class HybridWebViewClient(private val nativeInterface: HybridNativeInterface) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        nativeInterface.onWebViewLoadingStart()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        url?.let { AppSetting.extractWebsiteVersionFromUrl(it) }
        nativeInterface.onWebViewLoaded()
    }

    /**
     * mailto: and tel: links go to the mailer and the dialer; http(s) links of the main frame off the
     * front's host go to the browser. The front's own pages and embedded frames stay in the web view.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        when {
            url.startsWith("mailto:") -> nativeInterface.openExternalMailer(url)
            url.startsWith("tel:") -> nativeInterface.openExternalDial(url)
            request.isForMainFrame && request.url.scheme in listOf("http", "https")
                    && request.url.host != Uri.parse(AppSetting.angularUrl).host -> nativeInterface.openExternalBrowser(url)
            else -> return false
        }
        return true
    }

    /**
     * A url that starts with a route of [HybridNativeInterface.aditionnalUrlInsterception], followed by
     * an issue id ("<route><issue_id>/…"), is answered by that route with the catalog's document.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val (route, answer) = nativeInterface.aditionnalUrlInsterception().entries
            .firstOrNull { url.startsWith(it.key) } ?: return null
        val issueId = url.removePrefix(route).substringBefore('/').substringBefore('?')
        val document = nativeInterface.catalogMgr
            .dlyDocumentWith(JSONObject().put("issue_id", issueId), newDoc = false) ?: return null
        val response = answer(document)
        return WebResourceResponse(response.mimeType, response.encoding, response.data)
    }
}
