/*
 * Shows the entities of an article as horizontally snapping pages in a RecyclerView and reads the
 * current entity aloud with text-to-speech. onStart builds the web view client, the adapter, the
 * layout manager and the snap helper. It then observes currentEntityIndex(), scrolling to the new
 * index and calling onHiddenStateChanged, which passes the entity to onEntityChanged.
 * onEntityChanged restarts speech and logs analytics. Scrolling back to rest writes the visible
 * position into the model. When speech ends, TtsCompletionListener either moves the model to the
 * next index or turns ttsIsActive off. onDestroyView and onDestroy undo this setup, so onStart can
 * rebuild the view parts after the view is recreated.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.delegate.ArticleAnalyticsDelegate
import com.elvavia.pdfreader.core.delegate.ArticleEvent
import com.elvavia.pdfreader.core.model.reader.AccessibilityModel
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.xml.Text2Speech
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.databinding.PdfreaderFragmentArticleBinding
import com.elvavia.pdfreader.ui.AccessibilityBottomSheetDialogFragment
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate

class ArticleXmlFragment(var model: RxeViewModel) : Fragment() {
    internal var binding: PdfreaderFragmentArticleBinding? = null
    private var snapHelper: PagerSnapHelper? = null

    internal var analytics: ArticleAnalyticsDelegate? = null

    /**
     * Created in onStart only while null, so it outlives view recreation; other methods cast it to
     * WebViewClientRxe, RxeAppearance or FollowTextInterface as needed.
     */
    internal var webViewClient: ObservableWebViewClient? = null

    /**
     * A non-null value means a speech instance exists; startTTS returns at once while it is set.
     */
    internal var tts: Text2Speech? = null
    /**
     * When true, finished speech moves on to the next entity instead of turning speech off.
     */
    internal var continuousTTS = true

    @Synchronized
    fun changeConfiguration(accessibiltyModel: AccessibilityModel) {
        appearanceMode()
        changeFontSize(accessibiltyModel.fontSize)
        activeDysFonts(accessibiltyModel.fontDys)
    }

    /**
     * Setting true starts speech; setting false stops it and tells an open accessibility sheet to
     * refresh its button, on the UI thread.
     */
    internal var ttsIsActive = false
        set(value) {
            field = value
            if (field)
                startTTS()
            else {
                stopTTS()
                activity?.runOnUiThread {
                    // Si le précédent fragment ouvert est celui des options d'accessibilité,
                    // on prévient qu'on vient d'arrêter le TTS
                    val fragment = activity?.supportFragmentManager
                        ?.fragments
                        ?.find { it is AccessibilityBottomSheetDialogFragment }
                                as AccessibilityBottomSheetDialogFragment?

                    fragment?.refreshBtnTTS(ttsIsActive)
                }
            }
        }

    var jsDelegate: JavascriptActionDelegate? = null

    /**
     * Passed to Text2Speech as a plain () -> Unit, so invoke just forwards to onTtsFinished.
     */
    private class TtsCompletionListener(
        private val fragment: ArticleXmlFragment,
        private val activity: FragmentActivity
    ) : () -> Unit {

        override fun invoke() {
            onTtsFinished()
        }

        fun onTtsFinished() {
            // Cleared first so that startTTS is not ignored when the next entity must be read.
            fragment.tts = null
            activity.runOnUiThread {
                // if EntityIndex isn't at its end, play the next
                if (fragment.continuousTTS && fragment.model.currentEntityIndex < fragment.model.maxEntityIndex) {
                    fragment.model.currentEntityIndex = fragment.model.currentEntityIndex + 1
                } else {
                    fragment.ttsIsActive = false
                }
            }
        }
    }

    /**
     * The callback is only reached when webViewClient is a WebViewClientRxe; with any other
     * client, or none, it is never called.
     */
    fun currentText(callback: ValueCallback<String>) {
        (webViewClient as? WebViewClientRxe)?.getText(model.currentEntityIndex, callback)
    }

    // could be null
    fun entity(identifier: String): Entity? {
        // Returns the first entity whose id matches, or null when none does.
        val ttsEntities = model.provider.entities.filter { it.id == identifier }
        return if (ttsEntities.isEmpty()) null else ttsEntities.first()
    }

    /**
     * Read from the system resources, so this is the full display width rather than the window
     * width.
     */
    val deviceWidth: Int get() = Resources.getSystem().displayMetrics.widthPixels

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager adds the root view itself.
        binding = PdfreaderFragmentArticleBinding.bind(
            inflater
                .inflate(R.layout.pdfreader_fragment_article, container, false)
        )

        return binding?.root
    }

    /**
     * Stops speech, removes the observer, drops the delegates and releases the provider before
     * calling onDetach and super.
     */
    override fun onDestroy() {
        stopTTS()

        // remove observer
        model.currentEntityIndex().removeObservers(this)

        webViewClient = null

        analytics = null
        jsDelegate = null
        model.provider.release()

        onDetach()

        super.onDestroy()
    }

    override fun onDestroyView() {
        // remove observer
        model.currentEntityIndex().removeObservers(this)

        // Clearing the adapter and snap helper lets onStart's adapter == null check rebuild them
        // for a new view.
        binding?.articleContainer?.apply {
            (adapter as? RxeAdapter)?.clear()
            adapter = null
            // because we no longer use the return of attachToRecyclerView
            // we have to detach an others one
            snapHelper?.attachToRecyclerView(null)
            snapHelper = null
            layoutManager = null
            removeAllViewsInLayout()
            removeAllViews()
        }

        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment turns speech off; onHiddenStateChanged then re-handles the current
        // entity only when it is shown again.
        if (!isVisible) ttsIsActive = false
        onHiddenStateChanged(!hidden)
    }

    override fun onStart() {
        super.onStart()
        if (webViewClient == null)
            webViewClient = activity?.applicationContext?.let {
                // Stays null if the fragment has no activity yet; bindAdapter then creates no
                // adapter.
                WebViewClientRxe(
                    model,
                    ReaderUtils.prefs(it)
                )
            }

        binding?.articleContainer?.apply {
            if (adapter == null) {
                bindAdapter(this)
                setupRecyclerView(this)
            }
        }

        // Removing first keeps repeated onStart calls from stacking several observers.
        model.currentEntityIndex().removeObservers(this)

        model.currentEntityIndex().observe(this) {
            // Each index change scrolls the list and re-runs entity handling, which restarts
            // speech while it is active.
            binding?.articleContainer?.scrollToPosition(it!!)
            onHiddenStateChanged(isVisible)
        }
    }

    override fun onStop() {
        super.onStop()
        stopTTS()
        // stopTTS has already run here; setting the flag also refreshes the accessibility sheet's
        // button.
        ttsIsActive = false
    }

    fun setEntityIndex(index: Int) {
        // Ignored while the LiveData has no value, and also when the index is unchanged.
        model.currentEntityIndex().value?.let {
            if (it != index)
                model.currentEntityIndex = index
        }
    }

    fun setPdfIndex(index: Int) {
        if (model.currentPdfPageIndex != index)
            model.currentPdfPageIndex = index
    }

    internal fun startTTS() {
        // ignore this call
        if (tts != null) return

        // Without an activity there is no window or context, so speech is not started.
        val fragActivity = activity ?: return

        //keep the screen on.
        fragActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The text arrives through a callback, so Text2Speech is created later and tts stays null
        // until then.
        currentText { value ->
            tts = Text2Speech(fragActivity.applicationContext, value.toString(), TtsCompletionListener(this, fragActivity))
        }
    }

    internal fun stopTTS() {
        //todo: get it only when starting.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The completion listener is detached as well, so the stopped instance no longer refers to
        // this fragment.
        tts?.stop()
        tts?.completion = null
        tts = null
    }

    private fun bindAdapter(recyclerView: PagerRecyclerView) {
        ( recyclerView.run{
            // only to solve the problem of flashing when opening the fragment
            // on the "night" appearance
            webViewClient?.let {
                // Background is black for "NIGHT" and white for any other appearance value.
                background = when (it.getAppearance()) {
                    "NIGHT" -> ColorDrawable(Color.BLACK)
                    else -> ColorDrawable(Color.WHITE)
                }
                // The adapter shares the fragment's model and web view client; the block yields
                // null when webViewClient is null, so no adapter is set.
                RxeAdapter(model, it)
            }

        })?.apply {
            jsDelegate = this@ArticleXmlFragment.jsDelegate
        }.also {
            recyclerView.adapter = it
        }
    }

    private fun setupRecyclerView(recyclerView: PagerRecyclerView) {
        // Already set up; returning keeps the existing snap helper and scroll listener.
        if (recyclerView.layoutManager != null) return

        recyclerView.setRecycledViewPool( RecyclerView.RecycledViewPool() )
        // one instance of X "types" of items(pages, titles) to keep in the recycle pool.
        // use the sample amount of the ViewPage/Fragment
        recyclerView.recycledViewPool.setMaxRecycledViews( 0, 3 )
        recyclerView.layoutManager = null

        // this one isprobably enough
        recyclerView.setItemViewCacheSize( 20 )

        // => for HORIZONTAL
        recyclerView.layoutManager =
            object : LinearLayoutManager( activity, LinearLayoutManager.HORIZONTAL, model.isInverted ) {

                // layout additionnel de la marge d'erreur du scroll lors du tourner de pages
                override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Lays out half a screen beyond the visible area, e.g. 540 px on a 1080 px
                    // wide display.
                    return deviceWidth / 2
                }

                override fun onLayoutCompleted(state: RecyclerView.State?) {
                    super.onLayoutCompleted(state)
                }

                override fun onScrollStateChanged(state: Int) {
                    super.onScrollStateChanged(state)
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        // Only the resting state is handled; -1 means no item is fully visible, so
                        // the index is left as is.
                        val currentVisiblePosition = findLastCompletelyVisibleItemPosition()
                        // au cas où
                        if (currentVisiblePosition < 0) return

                        if (this@ArticleXmlFragment.model.currentEntityIndex != currentVisiblePosition) {
                            this@ArticleXmlFragment.model.currentEntityIndex = currentVisiblePosition
                        }
                    }
                }
            }

        // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so the
        // listener and any old helper are cleared first.
        recyclerView.onFlingListener = null
        snapHelper?.attachToRecyclerView(null)
        snapHelper = null
        snapHelper = PagerSnapHelper().also { it.attachToRecyclerView(recyclerView) }
    }

    private fun onHiddenStateChanged(visible: Boolean) {
        if (visible) {
            // page updated
            // todo: reset tts, analytics
            model.entityAt(model.currentEntityIndex)?.let {
                onEntityChanged(it)
            }
        }
    }

    private fun onEntityChanged(entity: Entity) {
        // In continuous mode old speech is stopped and restarted below if still active; otherwise
        // speech is switched off for the new entity.
        if (continuousTTS) {
            // stop in case of an old tts
            stopTTS()
        } else {
            // just stop it
            ttsIsActive = false
        }

        // tts is active, so restart it
        if (ttsIsActive && continuousTTS)
            startTTS()

        // Entities with an empty page are not logged to analytics.
        if (entity.page.isEmpty()) return

        analytics?.logArticleEvent(ArticleEvent.CHANGE_ENTITY, entity)
    }
}
