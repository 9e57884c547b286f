package com.elvavia.hybridwebapp.tools

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.bonuskit.BonusListActivity
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.activity.HybridActivity
import com.elvavia.hybridwebapp.webkit.HybridJSInterface
import com.elvavia.pdfreader.ui.ReaderActivity
import java.io.File
import java.time.Duration
import localserver.DlyBuilder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * The bonuses of the sample issue (an audio bonus on page 3, a link bonus on page 4), handed by the
 * reader to the kiosk's HybridAppReader and HybridAppBonus when the page opens the issue.
 */
@RunWith(RobolectricTestRunner::class)
class HybridAppBonusTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    private lateinit var kiosk: HybridActivity

    @Before
    fun sampleIssueDownloaded() {
        // the front in the assets, checked at once
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        AppSetting.applySettingBundle(app, SettingBundle(
            Setting("front", 370, SettingType.APP_BUNDLE), Setting("front-beta", 371, SettingType.APP_BUNDLE)))
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        // the issue and its cover, as a download leaves them
        DlyBuilder.build(File("stubs/samples/issue-1"), File(app.filesDir, "7.dly"))
        File(app.filesDir, "7.jpg").outputStream().use {
            Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }

    /** The page opens the issue; the reader shows once its loading screen has answered. */
    private fun openReader(setting: BonusSetting? = null): ReaderActivity {
        kiosk = Robolectric.buildActivity(HybridActivity::class.java).setup().get()
        setting?.let { kiosk.bonus.setting = it }
        val bridge = shadowOf(kiosk.findViewById<WebView>(R.id.webView)).getJavascriptInterface("Android") as HybridJSInterface
        bridge.documentMainAction(
            """{"issue_id":"7","number":"1","display_date":"2026-12-05","publication_title":"The Local Coast Express","issue_title":"1"}"""
        )

        val controller = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(kiosk).nextStartedActivity)
            .create().start().postCreate(null).resume()
        val reader = controller.get()
        val loading = shadowOf(reader).nextStartedActivityForResult
        shadowOf(reader).receiveResult(loading.intent, Activity.RESULT_OK, null)
        controller.visible()
        return reader
    }

    /** The remotes' texts in the reader's root view, once they are [expected]: the controllers are set up apart. */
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
        val reader = openReader(BonusSetting(BonusListBehaviour.delta, BonusListBehaviour.delta))

        reader.fragpdf?.setPageIndex(2, false)
        assertEquals(listOf("Play"), remotes(reader, listOf("Play")))
        reader.fragpdf?.setPageIndex(3, false)
        assertEquals(listOf("Open link"), remotes(reader, listOf("Open link")))
    }

    @Test
    fun aBonusPickedInTheListMovesTheReaderToItsPage() {
        val reader = openReader()
        remotes(reader, listOf("Play", "Open link"))

        kiosk.bonus.bonusControllers[1].openBonusActivity()
        val list = Robolectric.buildActivity(BonusListActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get().findViewById<ListView>(com.elvavia.bonuskit.R.id.bonusList)
        assertEquals("All the market stalls", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)

        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(3, reader.fragpdf?.pspdffragment?.pageIndex)
    }
}
