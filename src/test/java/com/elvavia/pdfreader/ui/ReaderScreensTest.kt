/*
 * Opens each reader screen without the kiosk, in a plain Application. A sample issue is built into
 * a temporary folder, and ReaderActivity gets its delegate from lifecycle callbacks the test
 * registers. The reader is launched as the host launches it, with the loading screen answered.
 * Each screen is then built from the intent the reader started, and its views are checked. Those
 * views are the split view grid and tabs, the contents page and what its web view client serves,
 * the image screen's inlined data, the help page and the loading spinner that finishes itself.
 */
package com.elvavia.pdfreader.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import com.elvavia.pdfreader.ui.delegate.ReaderDelegate
import com.elvavia.pdfreader.ui.extension.openSplitView
import com.elvavia.pdfreader.ui.extension.openToc
import com.google.android.material.tabs.TabLayout
import fr.jalrivex.app.webRequest
import localserver.DlyBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration

/**
 * Each reader screen opens from an intent as the reader sends it, with its layout inflated and its
 * binding bound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderScreensTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * The reader asks this delegate for its file, its title and how to exit.
     */
    private val delegate = object : ReaderDelegate {
        // setUp sets the file before any reader is created.
        lateinit var file: File
        override fun fileUrl(): Uri = Uri.fromFile(file)
        override fun exitReader() {}
        override fun documentTitle() = "The Local Coast Express n°1"
    }

    // The host hands the reader its delegate when the reader is created, as HybridAppReader does.
    private val host = object : ReaderActivityCycleLifeListener {
        // Every activity's creation passes through here, and only a ReaderActivity gets the
        // delegate. The reader holds it only weakly, so the test's field keeps it alive.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            (activity as? ReaderActivity)?.readerDelegate = WeakReference(delegate)
        }
    }

    @Before
    fun setUp() {
        // The JNI core needs the application context before any reader starts.
        JNICore.globalContext = context
        // a device always has a screen brightness setting
        Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        // The issue's .dly file is built from the sample stubs into the temporary folder.
        delegate.file = DlyBuilder.build(File("stubs/samples/issue-1"), folder.newFile("issue.dly"))
        context.registerActivityLifecycleCallbacks(host)
    }

    @After
    fun tearDown() = context.unregisterActivityLifecycleCallbacks(host)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The reader as HybridAppReader starts it. */
    private fun openReader(): ReaderActivity =
        ReaderStart.launchReader(Intent(context, ReaderActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).get()

    /**
     * This takes the next intent started from the activity, checks its class and builds that
     * screen with setup.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun splitViewTocAndImageOpenFromTheReader() {
        val reader = openReader()

        reader.openSplitView()
        val split = next(reader, SplitViewActivity::class.java)
        // The sample issue has four pages.
        assertEquals(4, split.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        // the issue has bonuses: their tab stays
        assertEquals(3, split.findViewById<TabLayout>(R.id.segmentControl).tabCount)

        reader.openToc()
        val toc = next(reader, TocActivity::class.java)
        val tocPage = toc.findViewById<View>(R.id.container_toc).findViewById<WebView>(R.id.webview)
        // The contents page is loaded from the app's dist folder with the "#current" fragment.
        assertTrue(shadowOf(tocPage).lastLoadedUrl.endsWith("dist/index-sample-android.html#current"))

        // the article page reports an image tap
        reader.articleJsInterface.onItemClicked(
            """{"itemModel":{"content":{"src":"/api/document/current/xmlv3/image/photo.png","text":"The lighthouse"}}}"""
        )
        val image = next(reader, ImageActivity::class.java)
        // Idling runs the posted load of the image into the web view.
        idle()
        val html = shadowOf(image.findViewById<WebView>(R.id.web_image_container)).lastLoadDataWithBaseURL?.data
        // The image is inlined as a base64 data URI.
        assertTrue(html!!.contains("data:image/jpeg;base64,"))
    }

    @Test
    fun articlePageAndThemeAreServedToTheTocPage() {
        val reader = openReader()
        reader.openToc()
        val toc = next(reader, TocActivity::class.java)
        val page = toc.findViewById<View>(R.id.container_toc).findViewById<WebView>(R.id.webview)
        // The URL is sent through the web view client's interceptor, and !! fails the test if that
        // URL is not served.
        fun get(url: String) = shadowOf(page).webViewClient.shouldInterceptRequest(page, webRequest(url))!!.data.reader().readText()

        assertTrue(get(shadowOf(page).lastLoadedUrl).contains("window.rxe = {"))
        assertTrue(get("https://appassets.androidplatform.net/api/theme/current/template").contains("rxeTemplates"))
        // the contents' background colour is read from the theme's style sheet
        assertTrue(get("https://appassets.androidplatform.net/api/theme/current/style.css").contains(".natif-toc-background{"))
        // The colour read from the theme's style sheet is applied to the container as a
        // ColorDrawable.
        assertEquals(0xFFF2F2F2.toInt(), (toc.findViewById<View>(R.id.container_toc).background as ColorDrawable).color)
    }

    @Test
    fun helpShowsTheHelpPageUnderItsToolbar() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java, Intent(context, HelpActivity::class.java)).setup().get()

        val url = activity.getString(R.string.READER_HELP_URL)
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // Opening the asset throws if the help page is not packaged.
        context.assets.open(url.removePrefix("file:///android_asset/")).close()
        assertNotNull(activity.supportActionBar)
    }

    @Test
    fun loadingSpinsThenClosesItself() {
        val activity = Robolectric.buildActivity(LoadingReaderActivity::class.java, Intent(context, LoadingReaderActivity::class.java)).setup().get()

        assertNotNull(activity.findViewById<View>(R.id.circle1).animation)
        assertNotNull(activity.findViewById<View>(R.id.circle2).animation)
        // After 2.6 s of looper time, the loading screen has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_600))
        assertTrue(activity.isFinishing)
    }
}
