/*
 * Wraps a ReaderActivity in an anonymous ReaderActivityDelegate whose methods forward to the
 * activity's fragments, view model, menu or readerDelegate. needUpdateState promotes the pending
 * newstate to state, notifies bonuses, refreshes the bars and schedules a delayed logger dispatch
 * tracked in the object's private job. gotoEntity builds a ReaderState only for logging, then
 * navigates by reading mode.
 */
package com.elvavia.pdfreader.ui.extension

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.extension.dispatchReadingInformationForDataLogger
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.delegate.ReaderActivityDelegate
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun ReaderActivity.asReaderActivityDelegate(): ReaderActivityDelegate {
    val activity = this
    return object : ReaderActivityDelegate {
        /**
         * Holds only the latest logger dispatch; each dispatchLogger call replaces it.
         */
        private var job : Job? = null
        override fun tapOnAction() {
            // Cancels the activity's pending coroutine, not the private logger job.
            activity.couroutineJob?.cancel()
            activity.couroutineJob = null
        }

        override fun context(): Context {
            return activity.applicationContext
        }

        override fun returnToRead() {
            activity.readerMenu.toggleMenu(false)
        }

        override fun bonuses(): ArrayList<Map<String, Any>> {
            // Always returns a new empty list.
            return arrayListOf()
        }

        override fun handleBookmarkUrl(): Uri? {
            return activity.readerDelegate?.get()?.handleBookmarkUrl()
        }

        override fun needUpdateState() {
            // newstate must be set before this call, or the `!!` throws. state is assigned before
            // dispatchLogger runs because that method reads activity.state.
            val newstate = activity.newstate!!
            activity.updateBonus(newstate)
            activity.state = newstate
            updateBarsInfos()
            dispatchLogger()
        }

        override fun prefs(): SharedPreferences {
            return ReaderUtils.prefs(activity.applicationContext)
        }

        override fun fileUri(): Uri {
            // When there is no delegate or no URL, it falls back to a URI for a fixed file path.
            return activity.readerDelegate?.get()?.fileUrl()
                ?: Uri.fromFile(File("/Data/filenotExiste.dly"))
        }

        override fun saveLastUri(uri: Uri) {
            // Only the encoded path is stored, so the scheme and authority are dropped.
            prefs().edit().putString("readerlastUri", uri.encodedPath).apply()
        }

        override fun changeConfiguration() {
           // Cancels any pending activity coroutine before the PDF fragment is reconfigured.
           tapOnAction()
            activity.fragpdf?.changeConfiguration()
        }

        override fun identifierDisplayControl() {
            // The view model is updated only when a delegate exists and returns a non-null value.
            activity.readerDelegate?.get()?.isIdentifierEnabled()
                ?.let { displayIdentifier ->
                    activity.readerViewModel.displayIdentifier(displayIdentifier)
                }
        }

        override fun gotoEntity(entityId: String) {

            // A null reading mode is treated as PDF.
            val mode: ModeType = activity.readerViewModel.readerModel.readingMode.value
                ?: ModeType.PDF
            // An unknown entity id logs nothing and navigates nowhere.
            activity.fragarticle?.entity(entityId)?.let { entity ->

                val state =
                    ReaderState(emptyList(), entity.page.map { it.toInt().toString() }, mode, entity)
                // An empty or missing title is logged as the label "null".
                val label = state.entity?.title?.takeIf { it.isNotEmpty() } ?: "null"
                // Every mode other than PDF is logged as "article".
                val typeFlux = if (mode == ModeType.PDF) "page" else "article"
                Logger.event(
                    label,
                    state.infosForLogger(),
                    typeFlux,
                    "click_summary_link"
                )
                // Closing the menu and changing fragments both run through runOnUiThread.
                activity.runOnUiThread{
                    returnToRead()
                    if (mode == ModeType.ARTICLE) {
                        activity.fragarticle?.setEntityIndex(entity.entityIndex)
                        // Calls onHiddenChanged(false) directly so the fragment reacts as if it
                        // had been shown.
                        activity.fragarticle?.onHiddenChanged(false)
                    } else {
                        // An entity without a page index leaves the page as it is.
                        entity.pageIndex.firstOrNull()?.let { activity.fragpdf?.setPageIndex(it.toInt(), false) }
                    }
                }
            }
        }

        /**
         * Debounces logging: each call cancels the previous job and waits 500 ms. For example,
         * three state changes within 500 ms send one log, using the state captured by the last
         * call.
         */
        fun dispatchLogger() {
            activity.state?.let { state ->
                job?.cancel()
                // GlobalScope is not tied to the activity, so a pending dispatch still runs after
                // the activity is destroyed.
                job = GlobalScope.launch(Dispatchers.IO) {
                    delay(500)
                    Logger.dispatchReadingInformationForDataLogger(state.infosForLogger())
                }
            }
        }

        /**
         * Refreshes the article count and the bookmark button after each state change.
         */
        fun updateBarsInfos() {
            activity.refreshNumberOfArticle()
            activity.refreshBookmarkButton()
        }
    }
}
