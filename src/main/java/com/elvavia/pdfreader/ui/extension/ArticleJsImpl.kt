/*
 * Receives calls from an article page's script and turns them into reader actions. An item tap
 * opens the image screen, while tip events toggle the reader's action state and forward the tip's
 * ids to the reader delegate. The activity is held weakly, so every callback first checks that it
 * is still alive and otherwise does nothing. The tip show and hide callbacks also set tipTouch to
 * true.
 */
package com.elvavia.pdfreader.ui.extension

import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.core.viewmodel.ImageViewModel
import com.elvavia.pdfreader.ui.ImageActivity
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

class ArticleJsImpl(val weakActivity: WeakReference<ReaderActivity>) : JavascriptActionDelegate {
    var jsHighligthIsActive = false
    var tipTouch = false

    override fun onActionClicked() {
        super.onActionClicked()
    }

    @JavascriptInterface
    override fun onItemClicked(json: String) {
        val activity = this.weakActivity.get()
        if (activity != null) {
            activity.readerInterface.tapOnAction()
            // Without an xmlProvider no image model can be built, so the tap only toggles the
            // action.
            activity.readerViewModel.xmlProvider?.let { xmlProvider ->
                val model = ImageViewModel(xmlProvider, json)
                val intent = Intent(activity, ImageActivity::class.java)
                // The whole model travels as an extra together with its legend; the slide-up entry
                // with a no-op exit is applied right after starting.
                intent.putExtra("viewModel", model)
                intent.putExtra("legend", model.imageInfos.legend)
                activity.startActivity(intent)
                activity.overridePendingTransitionCompat(R.anim.pdfreader_slide_in_up, R.anim.pdfreader_no_animation)
            }
        }
    }

    @JavascriptInterface
    override fun onLinkClicked(href: String) {
        super.onLinkClicked(href)
    }

    @JavascriptInterface
    override fun onTipActionClicked(json: String) {
        val activity = this.weakActivity.get()
        if (activity != null) {
            // runBlocking holds the calling thread for 200 ms before toggling the action, so the
            // tip is parsed only after that pause.
            runBlocking {
                delay(200)
                activity.readerInterface.tapOnAction()
            }
            // A payload that is not JSON, or lacks either key, is only logged, and no delegate is
            // called.
            try {
                // Payload carries the "entityId" and "tip" keys.
                val obj = JSONObject(json)
                // readerDelegate is itself a weak reference, so a collected delegate silently
                // drops the tip.
                activity.readerDelegate?.get()?.let { d ->
                    d.onTipClicked(
                        obj.getString("entityId"),
                        obj.getString("tip")
                    )
                }
            } catch (e: JSONException) {
                Logger.log(Log.DEBUG, "rxe onTipActionClicked parse error")
            }
        }
    }

    @JavascriptInterface
    override fun onTipShow(json: String) {
        val activity = this.weakActivity.get()
        // The same 200 ms blocking pause precedes the toggle, and tipTouch is set only afterwards.
        if (activity != null) {
            runBlocking {
                delay(200)
                activity.readerInterface.tapOnAction()
            }
            tipTouch = true
        }
    }

    @JavascriptInterface
    override fun onTipHide(json: String) {
        val activity = this.weakActivity.get()
        if (activity != null) {
            runBlocking {
                delay(200)
                activity.readerInterface.tapOnAction()
            }
            // Hiding a tip sets the same true value as showing one; nothing in this class sets it
            // back to false.
            tipTouch = true
        }
    }
}
