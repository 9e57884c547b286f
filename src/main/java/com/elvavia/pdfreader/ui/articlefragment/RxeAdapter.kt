/*
 * Binds each RxeViewModel entity to a page holding an ObserverWebView. All pages share one
 * ObservableWebViewClient, which must also implement RxeLoadInterface. Binding subscribes the view
 * to the client, applies the theme background, adds the JavaScript interface and attaches a shared
 * scroll listener that feeds canSwipe to PagerRecyclerView. Detaching swaps in a plain client, and
 * recycling drops the scroll callback.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate

class RxeAdapter(private val model: RxeViewModel, private val webViewClient: ObservableWebViewClient) :
    RecyclerView.Adapter<RxeViewHolder>() {
    var jsDelegate: JavascriptActionDelegate? = null
    var canSwipe = false
    /**
     * Calling this again is harmless, because subscribe removes the view before adding it.
     */
    private fun bindWebView(rxeViewHolder: RxeViewHolder) {

        rxeViewHolder.webView.webViewClient = webViewClient
        webViewClient.subscribe(rxeViewHolder.webView)
    }

    /**
     * One listener serves every holder, so canSwipe reflects whichever web view over-scrolled
     * last.
     */
    private val scrollListener: ObserverWebView.OnScrollChangedCallback = object: ObserverWebView.OnScrollChangedCallback {
        override fun onScroll(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
            canSwipe = clampedX
        }
    }

    fun clear() {
        webViewClient.clear()
    }

    override fun getItemCount(): Int {
        return model.numbersOfEntities
    }

    fun prepareBackground(holder: RxeViewHolder) {
        // In night mode both the item and the web view turn black. Otherwise only the item turns
        // white, and the web view keeps whatever background it already had.
        if (webViewClient.getAppearance() == "NIGHT") {
            holder.itemView.background = ColorDrawable(Color.BLACK)
            holder.webView.background = ColorDrawable(Color.BLACK)
        } else {
            holder.itemView.background = ColorDrawable(Color.WHITE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RxeViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.pdfreader_item_rxe, parent, false)
        WebView.setWebContentsDebuggingEnabled(false)
        val holder = RxeViewHolder(layout)
        bindWebView(holder)
        prepareBackground(holder)

        return holder
    }

    override fun onViewAttachedToWindow(holder: RxeViewHolder) {
        holder.webView.scrollTo(0,0)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RxeViewHolder) {
        // A detached view gets a fresh plain client so it stops using the shared one, and the next
        // bind restores the shared client.
        holder.webView.webViewClient = WebViewClient()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RxeViewHolder) {
        prepareBackground(holder)
        holder.webView.removeOnScrollChangedCallback()
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: RxeViewHolder, position: Int) {
        bindWebView(holder)
        prepareBackground(holder)
        holder.webView.tag = position
        jsDelegate?.let { holder.webView.addJavascriptInterface(it, "android_interface") }
        holder.webView.addOnScrollChangedCallback(scrollListener)
        holder.webView.setScrollBarFadeDuration(0)
        holder.webView.setScrollBarDefaultDelayBeforeFade(0)
        holder.webView.setScrollBarSize(0)

        // When needLoad is false, only the view settings above are refreshed and no content is
        // loaded.
        if (!holder.needLoad) {
            return
        }

        val wClientRxe = webViewClient as RxeLoadInterface
        // A web view that has never loaded a page first gets the page itself; once a page is
        // loaded, the client loads the entity for this position into it.
        if (holder.webView.url == null) {
            holder.load()
        } else {
            wClientRxe.loadEntity(position, holder.webView)
        }
    }

    override fun onBindViewHolder(holder: RxeViewHolder, position: Int, payloads: MutableList<Any>) {
        bindWebView(holder)
        prepareBackground(holder)
        // A bind with payloads sets needLoad and then falls through to the full bind through
        // super, so content is always reloaded.
        holder.needLoad = true
        super.onBindViewHolder(holder, position, payloads)
    }

} /* RxeAdapter */
