package com.elvavia.hybridwebapp.tools

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.adeliverycore.JNICore
import com.elvavia.bonuskit.BonusListActivity
import com.elvavia.datamanager.CatalogManager
import com.elvavia.datamanager.DLYDocument
import com.elvavia.datamanager.Document
import com.elvavia.datamanager.dlyDocumentWith
import com.elvavia.hybridwebapp.webkit.HybridAnimationType
import com.elvavia.hybridwebapp.webkit.HybridNativeInterface
import com.elvavia.hybridwebapp.webkit.Token
import com.elvavia.hybridwebapp.webkit.URLResponse
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.ReaderActivityCycleLifeListener
import java.io.File
import java.time.Duration
import java.util.Observable
import localserver.DlyBuilder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The bonuses of the sample issue (an audio bonus on page 3, a link bonus on page 4) as the reader
 * hands them to HybridAppReader and HybridAppBonus when it opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridAppBonusTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The kiosk's part, as HybridActivity plays it: it hands created and resumed readers on. */
    private val host = object : HybridNativeInterface, ReaderActivityCycleLifeListener {
        var activity: Activity? = null
        override val reader = HybridAppReader(this)
        override val bonus = HybridAppBonus(this)
        override val context: Context get() = app
        override val currentActivity: Activity get() = activity!!
        override val catalogMgr: CatalogManager get() = CatalogManager.getDefault(app)
        override val tokenChangeObservable = Observable()
        override var appInCache = false
        override fun updateReadingState(document: Document, isReading: Boolean) {}
        override fun toastMessage(message: String) {}
        override fun toastMessage(messageId: Int) {}
        override fun reload() {}
        override fun nativeActionNotFound(action: String, data: String?, callback: String?) {}
        override fun otherWebView(json: String) {}
        override fun summaryView(json: String) {}
        override fun openSettingsActivity() {}
        override fun openExternalDial(url: String) {}
        override fun openExternalBrowser(url: String) {}
        override fun openExternalMailer(url: String) {}
        override fun prepareAnimation() {}
        override fun cancelHybridAnimation() {}
        override fun hybridAnimation(withType: HybridAnimationType, duration: Long, delay: Long) {}
        override fun executeJS(javascript: String) {}
        override fun onWebViewLoadingStart() {}
        override fun onWebViewLoaded() {}
        override fun tokenChange(newToken: Token) {}
        override fun aditionnalUrlInsterception() = emptyMap<String, (DLYDocument) -> URLResponse>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            this.activity = activity
            (activity as? ReaderActivity)?.let { reader.onActivityCreated(it, savedInstanceState) }
        }

        override fun onActivityResumed(activity: Activity) {
            (activity as? ReaderActivity)?.let { reader.onActivityResumed(it) }
        }
    }

    @Before
    fun setUp() {
        JNICore.globalContext = app
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        app.registerActivityLifecycleCallbacks(host)
    }

    @After
    fun tearDown() = app.unregisterActivityLifecycleCallbacks(host)

    /** Opens the sample issue, downloaded with its cover, as the page asks HybridAppReader to. */
    private fun openReader(): ReaderActivity {
        Document.documentsFolderRootPath = "file://${folder.root.path}/"
        val json = JSONObject().put("issue_id", "7").put("publication_title", "The Local Coast Express").put("issue_title", "1")
        val document = CatalogManager.getDefault(app).dlyDocumentWith(json, true)!!
        DlyBuilder.build(File("stubs/samples/issue-1"), File(folder.root, "7.dly"))
        File(folder.root, "7.jpg").outputStream().use {
            Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        host.reader.read(document)

        val intent = shadowOf(app).nextStartedActivity
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, intent).create().start().postCreate(null).resume()
        val reader = controller.get()
        val loading = shadowOf(reader).nextStartedActivityForResult
        shadowOf(reader).receiveResult(loading.intent, Activity.RESULT_OK, null)
        controller.visible()
        return reader
    }

    /** The remotes' texts in the reader's root view, once [expected] (the controllers set up apart). */
    private fun remotes(reader: Activity, expected: List<String>): List<String> {
        val root = reader.window.decorView as ViewGroup
        var texts = emptyList<String>()
        for (attempt in 1..200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            texts = (0 until root.childCount).map(root::getChildAt).filterIsInstance<Button>().map { it.text.toString() }
            if (texts == expected) break
            Thread.sleep(20)
        }
        return texts
    }

    @Test
    fun openingTheReaderAddsOneRemotePerController() {
        val reader = openReader()

        assertEquals(listOf("Play", "Open link"), remotes(reader, listOf("Play", "Open link")))
    }

    @Test
    fun changingPageShowsTheRemotesOfThatPageOnly() {
        host.bonus.setting = BonusSetting(BonusListBehaviour.delta, BonusListBehaviour.delta)
        val reader = openReader()

        reader.fragpdf?.setPageIndex(2, false)
        assertEquals(listOf("Play"), remotes(reader, listOf("Play")))
        reader.fragpdf?.setPageIndex(3, false)
        assertEquals(listOf("Open link"), remotes(reader, listOf("Open link")))
    }

    @Test
    fun aBonusPickedInTheListMovesTheReaderToItsPage() {
        val reader = openReader()
        remotes(reader, listOf("Play", "Open link"))

        host.bonus.bonusControllers[1].openBonusActivity()
        val list = Robolectric.buildActivity(BonusListActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get().findViewById<ListView>(com.elvavia.bonuskit.R.id.bonusList)
        assertEquals("All the market stalls", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)

        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(3, reader.fragpdf?.pspdffragment?.pageIndex)
    }
}
