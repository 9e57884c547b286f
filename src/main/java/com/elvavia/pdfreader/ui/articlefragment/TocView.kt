/*
 * Connects the table-of-contents WebView to Kotlin through a JavaScript interface named
 * "android_interface". setUpTocView must run first, because it sets the lateinit rxe. After it,
 * load and clear can be called. A link tapped in the page calls onLinkClicked, which stores the
 * entity id on the view model's model and runs the closure.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.JavascriptInterface
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal class TocView(
    val viewModel: TocViewModel,
    val closure: () -> Unit
) : JavascriptActionDelegate {

    internal lateinit var rxe: RxeViewHolder
    private var webViewClient: WebViewClientRxe? = null

    /**
     * Throws if setUpTocView never ran, since rxe is lateinit.
     */
    fun clear() {
        rxe.webView.removeJavascriptInterface("android_interface")

        webViewClient = null
    }

    fun load() {
        rxe.webView.loadUrl(rxe.url)
    }

    @Throws(InterruptedException::class)
    @JavascriptInterface
    override fun onLinkClicked(href: String) {
        // Blocks the JavaScript bridge thread until the block has run on the main thread. An href
        // shorter than 9 characters makes substring throw; an href 12 characters long keeps its
        // last 3.
        runBlocking(Dispatchers.Main) {
            // the entity id follows a fixed 9-character prefix of the link
            viewModel.model.entityId = href.substring(9)
            closure()
        }
    }

    fun setUpTocView(rxeViewHolder: RxeViewHolder, clientRxe: WebViewClientRxe) {
        // The theme is applied before the model's background colour is read below.
        viewModel.tocBackgroundColor(clientRxe.model.theme)
        rxe = rxeViewHolder.apply {
            webView.setBackgroundColor(viewModel.model.backgroundColor)
        }
        webViewClient = clientRxe

        rxe.webView.apply {
            webViewClient = (clientRxe)
            // Removing first means only this TocView is registered under the name.
            this.removeJavascriptInterface("android_interface")
            this.addJavascriptInterface(this@TocView, "android_interface")
        }

        // Hands the TOC string and template id to the client.
        webViewClient?.setToc(viewModel.toc, viewModel.getTemplateId())
    }

}
