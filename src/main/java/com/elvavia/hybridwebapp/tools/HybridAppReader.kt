/*
 * Launches ReaderActivity for a Document and serves as that activity's reader and bonus delegate,
 * sending links, title and file location through the hybrid native interface. read() stores the
 * document, sets its reading state to true, starts the activity and keeps a pending page or entity
 * target. onActivityCreated keeps the activity and registers this object through weak references.
 * Each onActivityResumed sets the reading state back to false and jumps to the pending target.
 * Page and article changes are deduplicated and reach the bonus controllers only after
 * openBonuses, and exitReader resets everything so a new read() can start.
 */
package com.elvavia.hybridwebapp.tools

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.elvavia.datamanager.DLYDocument
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.webkit.HybridNativeInterface
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.delegate.ReaderBonusDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderDelegate
import com.elvavia.pdfreader.ui.extension.gotoEntity
import com.elvavia.pdfreader.ui.extension.gotoPage
import java.lang.ref.WeakReference
import org.json.JSONObject

class HybridAppReader(private val nativeInterface: HybridNativeInterface) : ReaderDelegate, ReaderBonusDelegate {

    /**
     * Non-null from a successful read() until exitReader; while it is set, read() ignores new
     * documents.
     */
    var currentDocument: Document? = null
        private set
    private var readerActivity: ReaderActivity? = null
    /**
     * An entity id wins over a page number, and onActivityResumed applies the target on every
     * resume until the next read() replaces it.
     */
    private var openAtPageOrEntity: Any? = null // Either String or Int

    fun read(
        document: Document,
        pageNum: Int? = null,
        entityId: String? = null
    ) {
        // Only one document at a time: a second read() before exitReader is dropped without any
        // callback.
        if (currentDocument != null) {
            return
        }

        try {
            this.currentDocument = document
            this.nativeInterface.updateReadingState(document, true)

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the interface's context is not
            // an Activity.
            Intent(this.nativeInterface.context, ReaderActivity::class.java).run {
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                this@HybridAppReader.nativeInterface.context.startActivity(this)
            }

            // Example: entityId "a1" with pageNum 5 stores "a1"; pageNum 0 with no entity stores
            // nothing, so the reader opens without a jump.
            openAtPageOrEntity = null

            if (entityId != null) {
                openAtPageOrEntity = entityId
            } else if (pageNum != null && pageNum > 0) {
                openAtPageOrEntity = pageNum
            }

        } catch(e: Exception) {
            e.printStackTrace()

            // Rolls back the state so a later read() is not blocked by the guard above.
            this.currentDocument = null
            this.nativeInterface.updateReadingState(document, false)
        }
    }

    val documentMetadata: JSONObject?
        get() = this.currentDocument?.metadata

    /**
     * Does nothing before onActivityCreated or after exitReader, because readerActivity is null
     * then.
     */
    fun goto(pageNum: Int) {
        this.readerActivity?.run {
            this.gotoPage(pageNum)
        }
    }

    fun goto(xmlEntity: String) {
        this.readerActivity?.run {
            this.gotoEntity(xmlEntity)
        }
    }

    val rootView: ViewGroup?
        get() = this.readerActivity?.run {
            // Tries the content view's rootView first and falls back to the decor view's content
            // rootView; both results are cast to ViewGroup.
            val rootView = this.findViewById<View>(android.R.id.content).rootView
            rootView?.run {
                return rootView as ViewGroup
            }

            val decorView = this.window.decorView
            val decorViewContent = decorView.findViewById<View>(android.R.id.content)
            decorViewContent.rootView?.run {
                return this as ViewGroup
            }

            null
        }

    ///// implementation of readerDelegate

    override fun handleUrl(): (String) -> Unit = { url ->
        if (url.startsWith("mailto")) {
            // Routes by prefix: mailto and tel go to the external mailer and dialer, video and
            // modal open another web view with a JSON url, and anything else goes to the external
            // browser.
            this.nativeInterface.openExternalMailer(url)
        } else if (url.startsWith("tel")) {
            this.nativeInterface.openExternalDial(url)
        } else if (url.startsWith("video")) {
            val newUrl = url.replace("video://", "https://")
            this.nativeInterface.otherWebView("{\"url\":\"$newUrl\"}")
        } else if (url.startsWith("modal")) {
            val newUrl = url.replace("modal://", "https://")
            this.nativeInterface.otherWebView("{\"url\":\"$newUrl\"}")
        } else {
            this.nativeInterface.openExternalBrowser(url)
        }
    }

    override fun onTipClicked(entityId: String, tip: String) {

    }

    override fun themeRxe(): Uri? = null

    /**
     * Example: publication_title "Mag" and issue_title "12" give "Mag n°12"; org.json throws
     * JSONException if either key or the metadata object is missing.
     */
    override fun documentTitle(): String? = this.currentDocument?.run {
        val metaData = this.toJson().getJSONObject("metadata")
        metaData.getString("publication_title") + " n°" + metaData.getString("issue_title")
    }

    /**
     * Null when there is no document or its filePath is null; otherwise the path's URI string
     * parsed back into an android Uri.
     */
    override fun fileUrl(): Uri? = this.currentDocument?.run {
        this.filePath?.run {
            return Uri.parse(this.toURI().toString())
        }

        null
    }

    override fun handleBookmarkUrl(): Uri? = null

    /**
     * Clearing currentDocument lets read() accept a new document; bonus controllers are released
     * only if openBonuses ran.
     */
    override fun exitReader() {
        currentDocument = null
        readerActivity = null

        if (hasBonuses) {
            this.nativeInterface.bonus?.bonusControllers?.forEach {
                it.release()
            }

            this.hasBonuses = false
        }
    }

    ///// implementation of ReaderBonusDelegate

    override fun openReaderWithRxe(): Boolean {
        // True only when the pending target is an entity id; a page number or no target gives
        // false.
        return (openAtPageOrEntity is String)
    }

    /**
     * Set by openBonuses and cleared by exitReader; page and article changes are forwarded only
     * while it is true.
     */
    private var hasBonuses = false

    override fun openBonuses(
        bonuses: ArrayList<Map<String, Any>>,
        timeIntervalClosure: ((Long, Map<String, Any>) -> Unit)?
    ) {
        this.hasBonuses = true
        // Pages and article seen before the bonuses opened were not forwarded: the next ones are.
        this.currentPages = null
        this.currentArticle = null

        // Bonuses open only for a DLYDocument, but hasBonuses is set for any document type.
        if (this.currentDocument is DLYDocument) {
            this.nativeInterface.bonus?.open(
                bonuses,
                this.currentDocument as DLYDocument,
                timeIntervalClosure
            )
        }

        // Every open controller is made non-closable, so the reader alone ends them through
        // exitReader.
        this.nativeInterface.bonus?.bonusControllers?.forEach { item ->
            item.closable = false
        }
    }

    /**
     * Pages and article are exclusive: setting one clears the other, so going back to the same
     * pages after an article forwards them again.
     */
    private var currentPages: List<Int>? = null

    override fun changePage(atPage: List<Int>, withChangeReadingMode: Boolean) {
        // Lists compare by content: [3, 4] after [3, 4] is ignored, [3] after [3, 4] is forwarded.
        if (atPage == this.currentPages) {
            return
        }

        this.currentPages = atPage
        this.currentArticle = null

        if (this.currentDocument is DLYDocument) {
            if (this.hasBonuses) {
                this.nativeInterface.bonus?.changePage(atPage, withChangeReadingMode)
            }
        }
    }

    private var currentArticle: String? = null

    override fun changeArticle(identifier: String, withChangeReadingMode: Boolean) {
        // A repeated article identifier is ignored, as with pages.
        if (identifier == this.currentArticle) {
            return
        }

        this.currentArticle = identifier
        this.currentPages = null

        if (this.currentDocument is DLYDocument) {
            if (this.hasBonuses) {
                this.nativeInterface.bonus?.changeArticle(identifier, withChangeReadingMode)
            }
        }
    }

    /// Below are lifecycle callbacks

    internal fun onActivityPaused(activity: ReaderActivity) {}

    internal fun onActivityDestroyed(activity: ReaderActivity) {}

    internal fun onActivityResumed(activity: ReaderActivity) {
        activity.sharedIsEnabled = false

        // Sets to false the reading state that read() set to true.
        currentDocument?.run {
            this@HybridAppReader.nativeInterface.updateReadingState(
                this,
                false
            )
        }

        openAtPageOrEntity?.run {
            if (this is String) {
                goto(this)
            } else if (this is Int) {
                goto(this)
            }
        }
    }

    internal fun onActivityStopped(activity: ReaderActivity) {}

    /**
     * Must run before onActivityResumed for goto to reach the activity; weak references keep the
     * activity from holding this object alive.
     */
    internal fun onActivityCreated(activity: ReaderActivity, savedInstanceState: Bundle?) {
        this.readerActivity = activity

        activity.readerDelegate = WeakReference(this)
        activity.readerBonusDelegate = WeakReference(this)

    }
    internal fun onActivityStarted(activity: ReaderActivity) {}
    internal fun onActivitySaveInstanceState(activity: ReaderActivity, outState: Bundle?) {}
}
