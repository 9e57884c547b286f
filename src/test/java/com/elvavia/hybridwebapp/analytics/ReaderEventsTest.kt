/*
 * Opens the sample issue in the reader through the ReaderStart rule. It then checks the open_page
 * event the kiosk passes to its page through window.onNativeAnalyticsEvent. The event comes from
 * the reader later, so the test polls the WebView's last evaluated script until one mentions
 * open_page, and then parses its JSON.
 */
package com.elvavia.hybridwebapp.analytics

import android.webkit.WebView
import com.elvavia.hybridwebapp.R
import com.elvavia.pdfreader.ui.ReaderStart
import fr.jalrivex.app.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The reader's events reach the page through the data logger the kiosk registers (JSDataLogger). */
@RunWith(RobolectricTestRunner::class)
class ReaderEventsTest {

    @get:Rule
    val start = ReaderStart()

    @Test
    fun openPageOfTheIssueReachesThePage() {
        start.open()
        val web = shadowOf(start.kiosk.findViewById<WebView>(R.id.webView))
        var event: JSONObject? = null
        waitUntil(stepMs = 100) {
            val js = web.lastEvaluatedJavascript ?: ""
            // Only a script for the analytics function that mentions open_page is kept. Other
            // scripts seen between polls are ignored, and a later script can replace one before it
            // is seen.
            if (js.startsWith("window.onNativeAnalyticsEvent.") && js.contains("open_page")) {
                event = JSONObject(js.substringAfter("componentFn('").substringBeforeLast("');"))
            }
            event != null
        }
        // waitUntil returned only once event was set, so it is not null here.
        val sent = event!!
        assertEquals("open_page", sent.getString("event"))
        assertEquals("native_reader", sent.getString("category"))
        assertEquals("1", sent.getString("page_number"))
        assertEquals("The Local Coast Express", sent.getString("publication_title"))
        assertEquals("2026-12-01", sent.getString("release_date"))
    }
}
