/*
 * Connects the hybrid web reader to its bonus controllers. open reuses or builds the audio and
 * link controllers, makes itself their delegate through a weak reference, and loads the document's
 * bonuses on a background coroutine. changePage and changeArticle record the reader mode, narrow
 * each controller's bonuses to the visible page or article when the setting says so, set the
 * position and ask for remote buttons again. Controllers call back into addRemoteToView to stack
 * buttons in the reader's root view, and into clickAt to move the reader. exit clears the shared
 * controller cache and the button counter, so the next access starts fresh.
 */
package com.elvavia.hybridwebapp.tools

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elvavia.bonuskit.BonusController
import com.elvavia.bonuskit.audio.AudioBonusController
import com.elvavia.bonuskit.delegate.BonusDelegate
import com.elvavia.bonuskit.link.OpenLinkController
import com.elvavia.datamanager.DLYDocument
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.extend.bitmapCover
import com.elvavia.hybridwebapp.webkit.HybridNativeInterface
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

open class HybridAppBonus(private val nativeInterface: HybridNativeInterface) : BonusDelegate {

    /**
     * Sets the behaviour separately for page and article reading: delta filters bonuses by
     * position, and fullGoTo makes clicks move the reader.
     */
    open var setting: BonusSetting = BonusSetting(
        AppSetting.BONUS_LIST_BEHAVIOUR_ON_PAGE,
        AppSetting.BONUS_LIST_BEHAVIOUR_IN_ARTICLE,
    )

    /**
     * Set by changePage and changeArticle; while it is still undefine, clickAt ignores every
     * click.
     */
    private var currentReaderMode: DisplayMode = DisplayMode.undefine

    /**
     * Counts the buttons placed since the last reset; addRemoteToView uses it for each button's
     * offset and id.
     */
    private var remoteCount: Int = 0

    /**
     * Null means the next read of bonusControllers creates new controllers.
     */
    protected var _bonusControllers: List<BonusController>? = null

    open val bonusControllers: List<BonusController>
        get() {
            // Builds one audio and one link controller on first read and keeps them until exit
            // clears the cache.
            val controllers: List<BonusController>? = _bonusControllers
            if (controllers != null) return controllers

            val newControllers: List<BonusController> =
                listOf(AudioBonusController(), OpenLinkController())
            _bonusControllers = newControllers
            return newControllers
        }


    /**
     * Open bonuses.
     * Start Enabling bonus buttons and sounds
     * @param bonuses
     * @param document
     */
    open fun open(
        bonuses: ArrayList<Map<String, Any>>,
        document: DLYDocument,
        timeIntervalClosure: ((time: Long, dictionary: Map<String, Any>) -> Unit)?,
        displayBonusList: Boolean = false,
    ) {
        if (bonuses.isEmpty()) {
            return
        } else {
            // The cache is not cleared here, so the same instances are closed, released and then
            // set up again below.
            _bonusControllers?.forEach {
                it.close()
                it.release()
            }

            bonusControllers.forEach {
                // The weak reference means the controllers do not keep this delegate alive.
                it.setDelegate(WeakReference(this))
            }
            if (nativeInterface.currentActivity.assets == null) return

            // Bonuses load on a background coroutine, so open returns before they are ready; a
            // document with no file path loads nothing.
            GlobalScope.async {
                val filePath = document.filePath
                if (filePath == null) return@async

                val uri = Uri.parse(filePath.toString())
                bonusControllers.forEach {
                    if (it is AudioBonusController) {
                        // Only the audio controller gets the cover image and the time callback;
                        // every controller starts at position 0.
                        it.initBonuses(bonuses, uri, 0, document.bitmapCover(), timeIntervalClosure)
                    } else {
                        it.initBonuses(bonuses, uri, 0)
                    }
                    it.addRemotes()
                    if (displayBonusList) {
                        it.openBonusActivity()
                    }
                }
            }
        }
    }

    /**
     * Update Bonuses
     * @param atPage
     */
    open fun changePage(atPage: List<Int>, withChangeReadingMode: Boolean) {
        currentReaderMode = DisplayMode.readerPage

        if (setting.displayBonusInPage == BonusListBehaviour.delta) {
            // Clean buttons
            bonusControllers.forEach { it.removeRemotes() }
            remoteCount = 0
            // Update buttons
            // toc.json counts pages from 1
            val pages = atPage.map { page -> page + 1 }
            // Keeps a bonus when any pdfPages entry equals a shown page: atPage [3, 4] becomes [4,
            // 5], so a bonus with pdfPages [5] passes and one with no pdfPages is dropped.
            val predicate: (Map<String, Any>) -> Boolean = {
                val bonusPages = it["pdfPages"] as? ArrayList<*> ?: arrayListOf<Any>()
                (bonusPages.intersect(pages).isNotEmpty())
            }

            bonusControllers.forEach {
                it.filter(predicate)
            }
        } else {
            noFilter()
        }

        // The position is the first page in its 0-based form, or 0 when no page is given.
        bonusControllers.forEach {
            if (atPage.isNotEmpty()) {
                it.setCurrentPosition(atPage[0])
            } else {
                it.setCurrentPosition(0)
            }
            it.addRemotes()
        }
    }

    /**
     * Update Bonuses
     * @param identifier The identifier of the current article displayed
     */
    open fun changeArticle(identifier: String, withChangeReadingMode: Boolean) {
        currentReaderMode = DisplayMode.readerArticle

        if (setting.displayBonusInArticle == BonusListBehaviour.delta) {
            bonusControllers.forEach { it.removeRemotes() }
            remoteCount = 0

            // A bonus with no entityId never matches.
            val predicate: (Map<String, Any>) -> Boolean = {
                identifier == it["entityId"]
            }

            bonusControllers.forEach {
                it.filter(predicate)
            }
        } else {
            noFilter()
        }
        bonusControllers.forEach {
            it.setCurrentPosition(identifier)
            it.addRemotes()
        }
    }

    /**
     * Passes every bonus, so when the behaviour is not delta the controllers show the full list.
     */
    private fun noFilter() {
        val predicate: (Map<String, Any>) -> Boolean = {
            true
        }
        bonusControllers.forEach {
            it.filter(predicate)
        }
    }

    /**
     * Add a button on the screen
     * @param view the button
     */
    override fun addRemoteToView(view: View) {
        val currentActivity: Activity = nativeInterface.currentActivity
        // The view changes and the counter update both run on the UI thread.
        currentActivity.runOnUiThread {
            // The counter wraps once it reaches the number of controllers, so with two controllers
            // a third button goes back to the top slot.
            if (remoteCount >= bonusControllers.size) {
                remoteCount = 0
            }

            val viewContainer: ViewGroup? = nativeInterface.reader.rootView
            // Detaches the view from any earlier parent, because addView throws for a view that
            // already has one.
            val previousParent: ViewGroup? = view.parent as ViewGroup?
            previousParent?.removeView(view)
            if (viewContainer != null) {
                viewContainer.addView(view, viewContainer.childCount)
                // The first button keeps its own margin; each later one moves down by remoteCount
                // × (height + margin), so the second sits at 1 × (height + margin).
                if (remoteCount > 0) {
                    if (view.layoutParams is FrameLayout.LayoutParams) {
                        val height = nativeInterface.context.resources.getDimensionPixelSize(
                            com.elvavia.bonuskit.R.dimen.remote_height
                        )
                        val marginY = nativeInterface.context.resources.getDimensionPixelOffset(
                            R.dimen.bonusRemoteMargin
                        )
                        (view.layoutParams as FrameLayout.LayoutParams).topMargin =
                            remoteCount * (height + marginY)
                    } else {
                        Log.e(
                            "HybridAppBonus",
                            "Bonus button container is not FrameLayout. HybridAppBonus.addRemoteToView() must be changed accordingly"
                        )
                    }
                }
                // Ids are negative and follow placement order: the first button gets -1, the
                // second -2.
                view.id = -(++remoteCount)
            }
        }
    }

    /**
     * Click event to display the article or page linked to the bonus
     * @param bonus dictionary part of bonus array send for open bonuses.
     */
    override fun clickAt(bonus: Map<String, Any>) {
        // The reader only moves when the current mode's behaviour is fullGoTo; page mode goes to
        // the first pdfPages value as stored, without the +1 used in changePage.
        when (currentReaderMode) {
            DisplayMode.readerPage -> {
                if (setting.displayBonusInPage == BonusListBehaviour.fullGoTo) {
                    val pdfPages = bonus["pdfPages"] as? ArrayList<*> ?: arrayListOf<Any>()
                    if (pdfPages.isNotEmpty()) {
                        nativeInterface.reader.goto((pdfPages[0] as Number).toInt())
                    }
                }
            }

            DisplayMode.readerArticle -> {
                if (setting.displayBonusInArticle == BonusListBehaviour.fullGoTo) {
                    val entityId = bonus["entityId"] as? String
                    if (entityId != null) {
                        nativeInterface.reader.goto(entityId)
                    }
                }
            }

            else -> {}
        }
    }


    override fun context(): Context {
        return nativeInterface.context
    }

    /**
     * Clearing the cache makes the next read of bonusControllers build new controllers and
     * restarts button numbering.
     */
    override fun exit(controller: BonusController?) {
        _bonusControllers = null
        remoteCount = 0
    }

    /**
     * Closes the controllers but does not release them or clear the cache, so a later open can
     * reuse them.
     */
    fun close() {
        _bonusControllers?.forEach { it.close() }
    }

    override fun current(info: Map<String, Any>) {
    }

    override fun playingChange() {
    }

}
