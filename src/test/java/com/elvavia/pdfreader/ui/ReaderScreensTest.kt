package com.elvavia.pdfreader.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elvavia.pdfreader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Each reader screen opens from an intent as the reader sends it, with its layout inflated and its
 * binding bound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderScreensTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun helpShowsTheHelpPageUnderItsToolbar() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java, Intent(context, HelpActivity::class.java)).setup().get()

        val webView = activity.findViewById<android.webkit.WebView>(R.id.webview)
        val url = activity.getString(R.string.READER_HELP_URL)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // the page is an asset of the app
        context.assets.open(url.removePrefix("file:///android_asset/")).close()
        assertNotNull(activity.supportActionBar)
    }

    @Test
    fun loadingSpinsThenClosesItself() {
        val activity = Robolectric.buildActivity(LoadingReaderActivity::class.java, Intent(context, LoadingReaderActivity::class.java)).setup().get()

        assertNotNull(activity.findViewById<android.view.View>(R.id.circle1).animation)
        assertNotNull(activity.findViewById<android.view.View>(R.id.circle2).animation)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_600))
        assertTrue(activity.isFinishing)
    }
}
