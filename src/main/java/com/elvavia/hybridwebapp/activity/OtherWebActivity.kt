/*
 * Shows one web page in a WebView, with a back button and a waiting view that blocks touches.
 * onCreate binds the views, then calls setWebSettings and then loadWebView; both are open so
 * subclasses can replace them. The base loadWebView takes the URL from the KEY_URL_TO_LOAD extra
 * and closes the activity when that extra is absent. Page JavaScript can close the screen through
 * JSInterface.
 */
package com.elvavia.hybridwebapp.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.elvavia.hybridwebapp.R

open class OtherWebActivity: AppCompatActivity() {

    protected lateinit var webView: WebView
    protected lateinit var waitingView: View
    protected lateinit var jsInterface: JSInterface

    /**
     * Exposed to page scripts as android_interface. closeHelp finishes the activity once and then
     * drops the reference, so later calls do nothing.
     */
    class JSInterface(var activity: Activity?) {
        @JavascriptInterface
        fun closeHelp() {
            activity?.finish()
            activity = null
        }
    }

    companion object {
        const val KEY_URL_TO_LOAD = "URL_TO_LOAD"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_web)

        webView = findViewById(R.id.webView)
        // The waiting view swallows all touches while it is shown
        waitingView = findViewById(R.id.waitingView)
        waitingView.setOnTouchListener { _, _ -> true }
        // Go back
        val closeView = findViewById<View>(R.id.backButton)
        closeView?.setOnClickListener { finish() }
        // Settings, the JavaScript bridge and the client must be in place before loadWebView
        // starts the page load.
        setWebSettings()
        loadWebView()
    }

    protected open fun setWebSettings() {
        webView.settings.domStorageEnabled = true
        webView.settings.userAgentString = "com.elvavia.hybride.modal.android"
        webView.settings.javaScriptEnabled = true
        jsInterface = JSInterface(this@OtherWebActivity)

        webView.addJavascriptInterface(jsInterface, "android_interface")
        webView.webViewClient = OtherWebClient(waitingView)
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
    }

    protected open fun loadWebView() {
        if(intent?.extras != null && intent.hasExtra(KEY_URL_TO_LOAD)) {
            val urlToLoad = intent.getStringExtra(KEY_URL_TO_LOAD)
            webView.loadUrl(urlToLoad!!)
        } else {
            finish()
        }
    }

}
