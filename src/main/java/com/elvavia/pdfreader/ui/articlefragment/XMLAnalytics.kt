/*
 * On any article event, asks the reader activity to refresh its state after 400 ms, but only while
 * the reading mode is ARTICLE. The activity is held weakly, and the work runs on the main
 * dispatcher.
 */
package com.elvavia.pdfreader.ui.articlefragment

import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.delegate.ArticleAnalyticsDelegate
import com.elvavia.pdfreader.core.delegate.ArticleEvent
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.ui.ReaderActivity

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class XMLAnalytics(val weakActivity: WeakReference<ReaderActivity>): ArticleAnalyticsDelegate {
    override fun logArticleEvent(event: ArticleEvent, entity: Entity) {
        // Does nothing once the activity has been collected.
        val activity = weakActivity.get() ?: return
        GlobalScope.launch(Dispatchers.Main) {
            // The mode is checked once, before the delay, and not again afterwards.
            if (activity.readerViewModel.readerModel.readingMode.value != ModeType.ARTICLE) {
                return@launch
            }
            delay(400)
            activity.readerInterface.needUpdateState()
        }
    }
}
