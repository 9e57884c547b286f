/*
 * Runs the whole reader activity on the sample issue under Robolectric and checks article pages
 * that follow the PDF, swipes, images with captions, search with highlights, the accessibility
 * sheet and text-to-speech. Article pages are web views. The tests play the page's side by calling
 * its client, its JavaScript interface and its evaluateJavascript callbacks by hand. The ScriptLog
 * shadow records every script sent to a page, while ReaderStart opens the activity and lets its
 * main-thread work run for given times.
 */
package com.elvavia.pdfreader.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.ui.articlefragment.ObserverWebView
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.google.android.material.tabs.TabLayout
import com.pspdfkit.ui.search.PdfSearchViewModular
import fr.jalrivex.app.waitUntil
import fr.jalrivex.app.webRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReaderArticleTest.ScriptLog::class])
class ReaderArticleTest {

    /** Keeps every script an article page is asked to run (Robolectric's keeps the last one only). */
    @Implements(ObserverWebView::class)
    class ScriptLog : ShadowWebView() {
        /**
         * Scripts in the order they were sent, one list per web view, so a test can look for an
         * earlier script as well as the last.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Passing the call on keeps Robolectric's own last-script and callback records, which
            // the text-to-speech test reads.
            super.evaluateJavascript(script, callback)
        }
    }

    @get:Rule
    val start = ReaderStart()

    /**
     * Shadow.extract returns the ScriptLog attached to that web view, since the Config registers
     * it for ObserverWebView.
     */
    private fun scripts(page: WebView) = Shadow.extract<ScriptLog>(page).scripts

    /** The article page at [position] of the pager. */
    private fun page(reader: ReaderActivity, position: Int): WebView =
        reader.fragarticle!!.binding!!.articleContainer.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.webview)

    /** What the page gets for [path], asked of its client as the web view does. */
    private fun fetch(page: WebView, path: String) =
        shadowOf(page).webViewClient.shouldInterceptRequest(page, webRequest("https://appassets.androidplatform.net$path"))!!

    /** Opens the sample issue at page 2, whose one article the segment control's article tab opens. */
    private fun articleMode(): ReaderActivity {
        val reader = start.open()
        // Index 1 is page 2. The wait lets the page change settle before the tab switch.
        reader.fragpdf!!.setPageIndex(1, false)
        start.idleFor(500)
        // Tab 3 of the segment control is the article mode, as the next check confirms.
        reader.findViewById<TabLayout>(R.id.segmentControl).getTabAt(3)!!.view.performClick()
        start.idleFor(500)
        assertEquals(ModeType.ARTICLE, reader.readerViewModel.readerModel.readingMode.value)
        return reader
    }

    private fun openSheet(reader: ReaderActivity): View {
        reader.binding.pdfreaderBottomBar.accessibilityButton.performClick()
        start.idle()
        return (reader.supportFragmentManager.findFragmentByTag("BottomSheet") as AccessibilityBottomSheetDialogFragment).requireView()
    }

    @Test
    fun articlesSwipeWithThePdfPageAndTheirImageOpensWithItsCaption() {
        val reader = articleMode()
        val first = page(reader, 0)
        // The page's load is finished by hand, and that is when the reader sends loadEntity for
        // the article shown.
        shadowOf(first).webViewClient.onPageFinished(first, shadowOf(first).lastLoadedUrl)
        assertTrue(scripts(first).last().startsWith("rxe.loadEntity({entityId: \"1\""))
        assertTrue(fetch(first, "/api/document/current/xmlv3/entity/1").data.reader().readText().contains("Letters to the desk"))

        // an up-and-down drag is the article's own scroll: the pager leaves it to the page
        var time = SystemClock.uptimeMillis()
        val pager = reader.fragarticle!!.binding!!.articleContainer
        // A drag of 100 px upward with no sideways move: neither the down nor the move is
        // intercepted.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200f, 300f, 0)))
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 200f, 200f, 0)))
        // The up ends the gesture, so the swipe below starts afresh.
        pager.onInterceptTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 200f, 200f, 0))

        // a swipe to the left shows the next article, and the PDF follows it to its page
        time = SystemClock.uptimeMillis()
        val down = time
        // 280 px to the left in 20 ms steps, sent through the activity as a real touch would be.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f,
                MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 20f)) {
            reader.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, 200f, 0))
            time += 20
        }
        start.idleFor(1_000)
        assertEquals(1, reader.fragarticle!!.model.currentEntityIndex)
        // The second article sits on PDF page 3, so pageIndex is 2.
        assertEquals(2, reader.fragpdf!!.pspdffragment!!.pageIndex)

        val second = page(reader, 1)
        shadowOf(second).webViewClient.onPageFinished(second, shadowOf(second).lastLoadedUrl)
        assertTrue(scripts(second).last().startsWith("rxe.loadEntity({entityId: \"2\""))
        assertTrue(fetch(second, "/api/document/current/xmlv3/entity/2").data.reader().readText().contains("photo.png"))
        // Images are served from the package's Images folder under /xmlv3/image/, byte for byte
        // and with a PNG mime type.
        val image = fetch(second, "/api/document/current/xmlv3/image/photo.png")
        assertEquals("image/png", image.mimeType)
        assertArrayEquals(File("stubs/samples/issue-1/xmlcontentv3/Images/photo.png").readBytes(), image.data.readBytes())

        // a tap on the image, as the page reports it
        (shadowOf(second).getJavascriptInterface("android_interface") as JavascriptActionDelegate).onItemClicked(
            """{"itemModel":{"content":{"src":"/api/document/current/xmlv3/image/photo.png","text":"The lighthouse at dusk"}}}""")
        // The tap starts ImageActivity. Building it from that intent shows the caption taken from
        // the tapped item's text.
        val shown = Robolectric.buildActivity(ImageActivity::class.java, shadowOf(reader).nextStartedActivity).setup().get()
        assertEquals("The lighthouse at dusk", shown.findViewById<TextView>(R.id.legend).text.toString())
    }

    @Test
    fun searchGoesToTheResultPageAndHighlightsItUntilCleared() {
        val reader = start.open()
        val pdf = reader.fragpdf!!
        fun search(): View {
            reader.binding.pdfreaderBottomBar.searchButton.performClick()
            val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView
            popup.findViewById<PdfSearchViewModular>(R.id.searchModularView).setInputFieldText("lighthouse", true)
            return popup
        }
        // The result list is the second child of the modular search view.
        val results = search().findViewById<PdfSearchViewModular>(R.id.searchModularView).getChildAt(1) as ListView
        assertEquals(2, results.adapter.count)
        // Picking the first of the 2 results moves to its page, index 2, where the highlighter
        // draws one mark.
        results.performItemClick(null, 0, 0)
        start.idleFor(1_000)
        assertEquals(2, pdf.pspdffragment!!.pageIndex)
        val document = pdf.pspdffragment!!.document!!
        assertEquals(1, pdf.highlighter!!.getDrawablesForPage(reader, document, 2).size)

        val popup = search()
        // the popup's buttons read on its white: in the accent colour, not the white primary one
        assertEquals(reader.getColor(R.color.pdfreader_colorAccent), popup.findViewById<TextView>(R.id.search_clear_btn).currentTextColor)
        // Clearing empties the list and removes the page's highlight.
        popup.findViewById<View>(R.id.search_clear_btn).performClick()
        assertEquals(0, (popup.findViewById<PdfSearchViewModular>(R.id.searchModularView).getChildAt(1) as ListView).adapter.count)
        assertTrue(pdf.highlighter!!.getDrawablesForPage(reader, document, 2).isEmpty())
    }

    @Test
    fun aSearchResultPickedAsTheReaderClosesGoesNowhere() {
        val reader = start.open()
        reader.binding.pdfreaderBottomBar.searchButton.performClick()
        val search = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView
            .findViewById<PdfSearchViewModular>(R.id.searchModularView)
        search.setInputFieldText("lighthouse", true)
        (search.getChildAt(1) as ListView).performItemClick(null, 0, 0)
        // Back and the full teardown come right after the pick, before anything it scheduled has
        // run.
        reader.onBackPressedDispatcher.onBackPressed()
        start.reader.pause().stop().destroy()
        // Idling after destroy runs what the pick left pending. The test only needs that to end
        // without error and the activity destroyed.
        start.idleFor(1_000)
        assertTrue(reader.isDestroyed)
    }

    @Test
    fun accessibilitySheetSetsAppearanceBrightnessAndArticleFonts() {
        // fonts chosen in an earlier session
        ReaderUtils.prefs(start.context).edit().putInt("FONT_SIZE", 15).putBoolean("XML_FONT_DYS", true).commit()
        val reader = articleMode()
        val sheet = openSheet(reader)
        val brightness = sheet.findViewById<SeekBar>(R.id.brightnessBar)
        // the window took the system brightness (128 of 255) when the reader opened
        assertEquals(50, brightness.progress)
        // Progress is a percentage: 80 sets the window brightness to 0.8, and 128/255 ≈ 0.50 gave
        // the 50 read above.
        brightness.progress = 80
        assertEquals(0.8f, reader.window.attributes.screenBrightness)

        // Night theme, one font step up, then the dyslexia switch, pressed in that order.
        sheet.findViewById<View>(R.id.pspdf__theme_night_button).performClick()
        sheet.findViewById<View>(R.id.a_plus).performClick()
        sheet.findViewById<View>(R.id.switch_dys).performClick()
        // The night theme inverts the PDF's colours and turns the article page black, with an
        // inverted contrast script.
        assertTrue(reader.fragpdf!!.pspdffragment!!.configuration.isInvertColors)
        val article = page(reader, 0)
        assertEquals(Color.BLACK, (article.background as ColorDrawable).color)
        // 15 plus one step gives 16, and the switch turns off the stored dyslexia font, back to
        // the default set.
        assertTrue(scripts(article).containsAll(listOf("rxe.setContrast(\"inverted\");", "rxe.setFontSize(16);", "rxe.setFontSet('default');")))
        // opening the sheet kept them
        assertFalse(scripts(article).contains("rxe.setFontSize(12);"))
    }

    @Test
    fun textToSpeechReadsTheArticleSentenceBySentenceThenTheNext() {
        val reader = articleMode()
        // Reading starts by asking the current page for its text.
        openSheet(reader).findViewById<View>(R.id.tts).performClick()
        // the page gives its text, as evaluateJavascript does: a JSON string
        val first = page(reader, 0)
        assertEquals("document.body.innerText;", shadowOf(first).lastEvaluatedJavascript)
        // evaluateJavascript hands back a JSON string, with its quotes and an escaped newline.
        shadowOf(first).lastEvaluatedJavascriptCallback.onReceiveValue("\"Letters to the desk\\nEvery letter is read.\"")
        val engine = shadowOf(reader.fragarticle!!.tts!!.speech)
        // The engine is usable only after onInit with SUCCESS, and speaking starts from there.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Uses waitUntil because the move to the next article comes once the last sentence is
        // done, not during this call.
        waitUntil { reader.fragarticle!!.model.currentEntityIndex != 0 }
        // the PDF follows the next article 400 ms later, the main thread free meanwhile
        assertEquals(1, reader.fragpdf!!.pspdffragment!!.pageIndex)
        start.idleFor(500)
        // The text is split at the newline and each piece gets ". " appended. The JSON quotes stay
        // in the spoken text.
        assertEquals(listOf("\"Letters to the desk. ", "Every letter is read.\". "), engine.spokenTextList)
        assertEquals(1, reader.fragarticle!!.model.currentEntityIndex)
        // The next article's page is then asked for its text in turn.
        assertEquals("document.body.innerText;", shadowOf(page(reader, 1)).lastEvaluatedJavascript)
        assertEquals(2, reader.fragpdf!!.pspdffragment!!.pageIndex)
    }
}
