/*
 * Drives a reader that the kiosk has opened through the ReaderStart rule, and checks how the user
 * and the kiosk move around in it. Checked are the first-open help prompt, closing, bar toggling
 * by touch, page-change effects, the segment control tabs, links drawn in the PDF and jumps
 * requested by the kiosk. Each test gets a fresh reader from start.open(). It then acts through
 * views, menu items, synthetic MotionEvents or the contents page's JavaScript bridge.
 * Robolectric's main looper is paused, so every step is followed by idle or idleFor, which runs
 * the posted work before the assertions read state.
 */
package com.elvavia.pdfreader.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elvavia.hybridwebapp.activity.OtherWebActivity
import com.elvavia.logger.DataKey
import com.elvavia.logger.DataLoggerInterface
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.ui.articlefragment.FilteredTocFragment
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import com.elvavia.pdfreader.ui.articlefragment.TocView
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.pspdfkit.PSPDFKit
import com.pspdfkit.annotations.LinkAnnotation
import fr.jalrivex.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pageview.PdfPageView
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** The reader's navigation, from the reader started as the kiosk starts it. */
@RunWith(RobolectricTestRunner::class)
class ReaderNavTest {

    /**
     * The rule runs the local server and the kiosk around each test, and open() depends on both.
     */
    @get:Rule
    val start = ReaderStart()

    /**
     * This is null while either fragment is detached, so a comparison with an Int fails as a
     * mismatch instead of throwing.
     */
    private val ReaderActivity.pageIndex get() = fragpdf?.pspdffragment?.pageIndex
    /**
     * This reads the model's current reading mode at the moment of the call, so it must be read
     * after the looper has run the switch.
     */
    private val ReaderActivity.mode get() = readerViewModel.readerModel.readingMode.value

    /**
     * Position 0 opens the contents, 1 the split view, 2 the pages and 3 the articles of the page.
     * The 100 ms of looper time lets the tab listener's started activities or fragment changes
     * happen before the next check.
     */
    private fun ReaderActivity.selectTab(position: Int) {
        binding.segmentControlContainer.segmentControl.getTabAt(position)!!.select()
        start.idleFor(100)
    }

    /**
     * The index is zero-based and unanimated. The 500 ms lets the page-change callbacks update the
     * state, the tabs and the bookmark button.
     */
    private fun ReaderActivity.turnTo(page: Int) {
        fragpdf!!.pspdffragment!!.setPageIndex(page, false)
        start.idleFor(500)
    }

    /** A finger down at [from], moved to [to] and lifted, through the reader's window. */
    private fun ReaderActivity.touch(from: Pair<Float, Float>, to: Pair<Float, Float> = from) {
        // All three events share this down time, and their event times step by 20 ms: 0, 20 and
        // 40.
        val time = SystemClock.uptimeMillis()
        // For example, a move from (240, 500) to (240, 350) passes through (240, 425).
        val halfway = (from.first + to.first) / 2 to (from.second + to.second) / 2
        // When to is left as from, every event lands on one point, so the gesture is a tap. Two
        // points 150 px apart within 40 ms make a fling.
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to halfway, MotionEvent.ACTION_UP to to)
            .forEachIndexed { i, (action, at) -> dispatchTouchEvent(MotionEvent.obtain(time, time + 20L * i, action, at.first, at.second, 0)) }
    }

    /**
     * This returns the newest dialog from any activity, and the cast fails if it is not an
     * AlertDialog.
     */
    private fun prompt() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun firstOpenOffersHelpAndYesOpensIt() {
        val reader = start.open()

        // The prompt's text sits in the platform's message view inside the AlertDialog.
        assertEquals(reader.getString(R.string.READER_FIRST_OPEN), prompt().findViewById<TextView>(android.R.id.message)?.text)
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's work is posted, so the activity start is only recorded after the looper
        // runs.
        start.idle()
        assertEquals(HelpActivity::class.java.name, shadowOf(reader).nextStartedActivity.component?.className)
    }

    @Test
    fun aNoToTheHelpPromptIsRememberedAndBackClosesTheReader() {
        val reader = start.open()
        // The analytics client is taken before closing, so it can be checked after the reader is
        // gone.
        val analytics = reader.readerPdfAnalytics.get()!!
        val asked = prompt()
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        reader.onBackPressedDispatcher.onBackPressed()
        assertTrue(reader.isFinishing)
        // A finishing activity is not destroyed by Robolectric unless asked, so the controller
        // steps run the reader's teardown.
        start.reader.pause().stop().destroy()
        // the kiosk is told reading ended: it may open an issue again
        assertNull(start.kiosk.reader.currentDocument)
        // the closed reader no longer hears the PDF view's events: its analytics client is no longer registered
        assertFalse(PSPDFKit.removeAnalyticsClient(analytics))
        // A second issue builds a new reader. The newest dialog staying the same object shows that
        // no prompt was shown this time.
        start.open("2")
        assertSame(asked, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aTapTogglesTheBarsAFlingHidesThemAndUpClosesTheReader() {
        val reader = start.open()
        val bars = listOf(reader.binding.topContainer, reader.binding.bottomContainer)
        val root = reader.window.decorView
        // This is the window's centre in pixels, for example (240, 400) for a 480×800 window.
        val middle = root.width / 2f to root.height / 2f
        // The bars start hidden.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), bars.map { it.visibility })

        reader.touch(middle)
        start.idleFor(600)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), bars.map { it.visibility })
        // This swipes from 100 px below the centre to 50 px above it, an upward fling.
        reader.touch(middle.first to middle.second + 100, middle.first to middle.second - 50)
        start.idleFor(100)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), bars.map { it.visibility })

        // The Up item closes the reader through the same teardown as Back.
        shadowOf(reader).clickMenuItem(android.R.id.home)
        assertTrue(reader.isFinishing)
        start.reader.pause().stop().destroy()
        assertNull(start.kiosk.reader.currentDocument)
    }

    @Test
    fun aPageChangeUpdatesStateArticleCountBookmarkButtonAndLogs() {
        // The polling below reads the list while the logger adds to it, and the copy-on-write list
        // lets both happen without locking.
        val logged = CopyOnWriteArrayList<Map<DataKey, String>>()
        Logger.add(object : DataLoggerInterface {
            override fun sendData(context: Map<DataKey, String>) { logged.add(context) }
        })
        val reader = start.open()
        val bottom = reader.binding.pdfreaderBottomBar
        // This sets a bookmark on the first page, index 0.
        bottom.bookmarkButton.performClick()
        assertEquals(reader.getString(R.string.READER_REMOVE_BOOKMARK), bottom.bookmarkButton.text)

        reader.turnTo(2)
        assertEquals(listOf(2), reader.state?.pages)
        // Tab 3 counts the articles of the shown page, and page index 2 holds two.
        assertEquals("Article(2)", reader.binding.segmentControlContainer.segmentControl.getTabAt(3)?.text)
        // The bookmark is on page 0, so on page 2 the button offers to add one again.
        assertEquals(reader.getString(R.string.READER_BOOKMARK), bottom.bookmarkButton.text)
        // The logged page number is one-based, so index 2 is logged as "3". Logging is not
        // synchronous, so the check polls for up to 5 s.
        waitUntil(5_000) { logged.any { it[DataKey.ACTION] == "open_page" && it[DataKey.PAGE_NUMBER] == "3" } }
    }

    /** A link of a contents page, clicked: the page calls its bridge off the main thread. */
    private fun clickTocLink(toc: TocView, href: String) {
        // The contents page calls the object that its web view registered under this name.
        val page = shadowOf(toc.rxe.webView).getJavascriptInterface("android_interface") as JavascriptActionDelegate
        // The call runs off the main thread, as the WebView bridge delivers it. Idling the looper
        // in 10 ms steps runs any main-thread work the call waits on, until the thread ends.
        val call = thread { page.onLinkClicked(href) }
        while (call.isAlive) start.idleFor(10)
        // The extra 500 ms lets the navigation the link triggered settle.
        start.idleFor(500)
    }

    /**
     * The contents screen is built from the intent the reader last started. setup() loads its page
     * so the bridge exists.
     */
    private fun ReaderActivity.openedToc() =
        Robolectric.buildActivity(TocActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()

    @Test
    fun theSegmentControlOpensTocAndSplitViewAndSwitchesModes() {
        val reader = start.open()
        val article = reader.fragarticle!!.model!!

        reader.selectTab(0)
        val toc = reader.openedToc()
        clickTocLink(toc.tocView, "entity://3")
        // The contents screen closes itself once a link is followed.
        assertTrue(toc.isFinishing)
        assertEquals(2, reader.pageIndex)

        reader.selectTab(1)
        assertEquals(SplitViewActivity::class.java.name, shadowOf(reader).nextStartedActivity.component?.className)

        // the page holds two articles: they are listed, and one picked is shown
        reader.selectTab(3)
        val filtered = reader.supportFragmentManager.findFragmentByTag("fragment_filtered_toc") as FilteredTocFragment
        clickTocLink(filtered.tocView, "entity://3")
        // Both values are compared at once: entity 3 is article index 2.
        assertEquals(ModeType.ARTICLE to 2, reader.mode to article.currentEntityIndex)
        // the page tab shows the pages again
        reader.selectTab(2)
        assertEquals(ModeType.PDF, reader.mode)

        // the page holds one article: it is shown, and a contents link goes to another article
        reader.turnTo(1)
        reader.selectTab(3)
        assertEquals(ModeType.ARTICLE to 0, reader.mode to article.currentEntityIndex)
        reader.selectTab(0)
        clickTocLink(reader.openedToc().tocView, "entity://2")
        assertEquals(1, article.currentEntityIndex)
    }

    @Test
    fun linksInThePdfGoToTheKiosksTargets() {
        val reader = start.open()
        // One intent is collected per link, in page order and then in annotation order. The checks
        // below expect five, at indexes 0 to 4.
        val intents = (1..3).flatMap { pageIndex ->
            reader.turnTo(pageIndex)
            val pdf = reader.fragpdf!!.pspdffragment!!
            // Neighbouring pages may be rendered too, so the view is picked by index. single fails
            // if none or more than one matches.
            val page = pages(pdf.view as ViewGroup).single { it.pageIndex == pageIndex }
            // The screen matrix maps PDF page coordinates to view pixels.
            val toView = Matrix().also { page.pageState.getScreenMatrix(it) }
            pdf.document!!.annotationProvider.getAnnotations(pageIndex).filterIsInstance<LinkAnnotation>().map { link ->
                val at = floatArrayOf(link.boundingBox.centerX(), link.boundingBox.centerY()).also { toView.mapPoints(it) }
                val time = SystemClock.uptimeMillis()
                // A down and an up 50 ms apart at one point make a tap on the page view itself.
                page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0))
                page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0))
                // The links are carried out by the kiosk activity. nextStartedActivity takes the
                // intent off its queue, so each link yields its own intent.
                shadowOf(start.kiosk).nextStartedActivity
            }
        }

        assertEquals(listOf("desk@delivery.example"), intents[0].getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList())
        assertEquals("tel:+33100000000", intents[1].dataString)
        // Web targets open in OtherWebActivity, which gets its address in the URL_TO_LOAD extra.
        assertEquals(OtherWebActivity::class.java.name, intents[2].component?.className)
        assertEquals("https://delivery.example/videos/lighthouse.mp4", intents[2].getStringExtra("URL_TO_LOAD"))
        assertEquals("https://delivery.example/galleries/harbour.html", intents[3].getStringExtra("URL_TO_LOAD"))
        assertEquals(Intent.ACTION_VIEW to "https://store.example/market/stalls.html", intents[4].action to intents[4].dataString)
    }

    /**
     * This is a depth-first search in child order that collects page views and does not look
     * inside a PdfPageView.
     */
    private fun pages(group: ViewGroup): List<PdfPageView> = (0 until group.childCount).map(group::getChildAt).flatMap {
        if (it is PdfPageView) listOf(it) else if (it is ViewGroup) pages(it) else emptyList()
    }

    @Test
    fun theKioskMovesTheReaderToAnArticle() {
        val reader = start.open()

        // In page mode, the kiosk's goto turns the page, here to index 2.
        start.kiosk.reader.goto("2")
        start.idleFor(600)
        assertEquals(2, reader.pageIndex)
        reader.turnTo(1)
        reader.selectTab(3)
        // In article mode, the same call moves the article instead, to index 2.
        start.kiosk.reader.goto("3")
        start.idleFor(600)
        assertEquals(2, reader.fragarticle?.model?.currentEntityIndex)
    }
}
