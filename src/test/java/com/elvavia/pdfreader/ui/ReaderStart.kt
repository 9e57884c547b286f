package com.elvavia.pdfreader.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.activity.HybridActivity
import com.elvavia.hybridwebapp.analytics.FirebaseHost
import com.elvavia.hybridwebapp.extend.get
import com.elvavia.hybridwebapp.webkit.HybridJSInterface
import fr.jalrivex.app.waitUntil
import localserver.DlyBuilder
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Starts the reader as the program does: the kiosk runs its front, the page downloads an issue from
 * the local document server, then asks for it again, and the kiosk opens the reader
 * (HybridAppReader.read), whose delegates the kiosk's lifecycle callbacks set. The reader's window
 * shows once the loading screen it started for a result has answered, as on Android.
 */
class ReaderStart : ExternalResource() {

    val context: Application = ApplicationProvider.getApplicationContext()
    val server = LocalServer()
    lateinit var kiosk: HybridActivity
    lateinit var reader: ActivityController<ReaderActivity>

    val bridge: HybridJSInterface
        get() = shadowOf(kiosk.findViewById<WebView>(com.elvavia.hybridwebapp.R.id.webView))
            .getJavascriptInterface("Android") as HybridJSInterface

    override fun before() {
        server.start()
        FirebaseHost.start(context)
        // a device always has a screen brightness setting
        Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val front = Setting("front", 370, SettingType.APP_BUNDLE)
        AppSetting.applySettingBundle(context, SettingBundle(front, front, front))
        kiosk = Robolectric.buildActivity(HybridActivity::class.java).setup().get()
    }

    override fun after() = server.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the sample issue, built with the given options, in the reader. */
    fun open(issueId: String = "1", rightToLeft: Boolean = false, articles: Boolean = true): ReaderActivity {
        val dly = File(Files.createTempDirectory("issue").toFile(), "$issueId.dly")
        server.addIssue(issueId, DlyBuilder.build(File("stubs/samples/issue-1"), dly, rightToLeft = rightToLeft,
            articles = articles, uid = "issue-$issueId"), free = true)
        bridge.defineDeviceToken("""{"phenix_url":"${server.url}","app_id":370,"phenix_api_key":"key"}""")
        bridge.tokenChange("""{"token":"reader","isAuthentified":false,"storeSelected":{"id":1,"label":"Main"}}""")
        val json = """{"issues_data":[{"issue_id":$issueId,"number":$issueId,"issue_title":"$issueId",
            "publication_title":"The Local Coast Express","display_date":"2026-12-01","cover_url":"${server.url}covers/$issueId"}]}"""
        bridge.documentMainAction(json)
        val doc = kiosk.catalogMgr.get(JSONObject(json))!!
        waitUntil(30_000) { doc.checkReadable() }
        bridge.documentMainAction(json)
        idle()
        val started = shadowOf(kiosk).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, started.component?.className)
        reader = launchReader(started)
        return reader.get()
    }

    companion object {
        /** The reader started with [intent]: its window shows once the loading screen it started for a result from onCreate has answered. */
        fun launchReader(intent: Intent): ActivityController<ReaderActivity> {
            val reader = Robolectric.buildActivity(ReaderActivity::class.java, intent).create().start().postCreate(null).resume()
            val loading = shadowOf(reader.get()).nextStartedActivityForResult
            assertEquals(LoadingReaderActivity::class.java.name, loading.intent.component?.className)
            // in the reader's own task: a new task would answer the reader at once, cancelled
            assertEquals(0, loading.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
            shadowOf(reader.get()).receiveResult(loading.intent, Activity.RESULT_OK, null)
            reader.visible()
            shadowOf(Looper.getMainLooper()).idle()
            return reader
        }
    }
}
