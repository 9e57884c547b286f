/*
 * Exercises the page's document calls on the kiosk bridge against a local server that serves one
 * sample issue twice: as 11, which is free, and as 12, which needs a purchase. setUp builds the
 * .dly file, loads a front from the assets so the page is ready at once, and does the handshake
 * with the server's URL. tokenChange then sets the user before each download. Results are read
 * from the scripts the kiosk evaluates, from toasts starting with the downloadFailed text, and
 * from files in the app's files directory. waitUntil polls because downloads finish later.
 */
package com.elvavia.hybridwebapp.webkit

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.elvavia.datamanager.CatalogManager
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.activity.HybridActivity
import com.elvavia.pdfreader.ui.ReaderActivity
import com.onesignal.OneSignal
import fr.jalrivex.app.waitUntil
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import localserver.DlyBuilder
import localserver.LocalServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The page's calls on the bridge, in the app as it starts (LCEApplication, then the kiosk screen). */
@RunWith(RobolectricTestRunner::class)
class HybridJSInterfaceTest {

    /**
     * A server is started per test instance and stopped in tearDown.
     */
    private val server = LocalServer().start()
    private lateinit var dly: File
    private lateinit var activity: HybridActivity
    private lateinit var webView: WebView
    private lateinit var page: HybridJSInterface

    @Before
    fun setUp() {
        // DlyBuilder packs the sample issue folder into a temporary .dly file. Its bytes are what
        // the server hands out and what a download must match.
        dly = DlyBuilder.build(File("stubs/samples/issue-1"), File.createTempFile("issue", ".dly"))
        // The same file is added under two ids: 11 is free and 12 is not.
        server.addIssue("11", dly, free = true)
        server.addIssue("12", dly, free = false)
        // A front in the assets: the page is there at once, with no dist download
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        AppSetting.applySettingBundle(ApplicationProvider.getApplicationContext(), SettingBundle(Setting("front", 370, SettingType.APP_BUNDLE)))
        activity = Robolectric.buildActivity(HybridActivity::class.java).setup().get()
        webView = activity.findViewById(R.id.webView)
        page = shadowOf(webView).getJavascriptInterface("Android") as HybridJSInterface
        // The handshake points the kiosk at the local server for every later call.
        page.defineDeviceToken("""{"phenix_url":"${server.url}","app_id":370,"phenix_api_key":"key"}""")
        idle()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * isAuthentified false is the anonymous case. Store 1 is the same in every call.
     */
    private fun token(token: String, authentified: Boolean) =
        page.tokenChange("""{"token":"$token","isAuthentified":$authentified,"storeSelected":{"id":1,"label":"Main"}}""")

    /**
     * A one-issue payload in the form the page sends, with the cover on the local server and the
     * id as the title.
     */
    private fun issue(id: Int) = """{"issues_data":[{"issue_id":$id,"issue_title":"$id","publication_title":"LCE",""" +
        """"cover_url":"${server.url}covers/$id"}]}"""

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The argument of the last page function the app called, when it is [name]. */
    private fun sentToPage(name: String): String? = shadowOf(webView).lastEvaluatedJavascript
        ?.takeIf { it.startsWith("window.$name.") }?.substringAfter("componentFn('")?.substringBeforeLast("');")

    /**
     * This throws unless the last script was libraryCatalog, so call it only right after an action
     * that refreshes the catalog.
     */
    private fun catalogSent() = JSONArray(sentToPage("libraryCatalog")!!)

    /** The toasts shown for failed downloads. */
    private fun failures() = shadowOf(activity.application).shownToasts
        .map { it.view!!.findViewById<TextView>(R.id.text).text.toString() }
        .filter { it.startsWith(activity.getString(R.string.downloadFailed)) }

    /**
     * A finished download of issue 11 ends up here as <id>.dly.
     */
    private val file11 get() = File(activity.filesDir, "11.dly")

    @Test
    fun handshakeSendsTheDeviceTokenTheAppLoggedInWith() {
        val sent = JSONObject(sentToPage("deviceApplicationInformation")!!)
        // The device token is the identifier kept in the default preferences under
        // UniqueLocalDeviceIdentifier. The OneSignal external id is set to the same value.
        val stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("UniqueLocalDeviceIdentifier", null)
        assertEquals(stored, sent.getString("device_token"))
        assertEquals(stored, OneSignal.User.externalId)
        assertEquals(server.url, sent.getString("phenix_url"))
    }

    @Test
    fun freeIssueIsDownloadedThenOpenedThenDeleted() {
        token("anonymous-1", false)
        page.documentMainAction(issue(11))
        // State 2.0 in the catalog's first entry marks the download as done.
        waitUntil { sentToPage("libraryCatalog")?.let { JSONArray(it).optJSONObject(0)?.getDouble("state") } == 2.0 }
        assertArrayEquals(dly.readBytes(), file11.readBytes())
        assertEquals(11, catalogSent().getJSONObject(0).getInt("issue_id"))
        assertTrue(File(activity.filesDir, "11.jpg").length() > 0)
        // A new CatalogManager on the documents folder reads the metadata back from disk, so the
        // entry is still there after a restart.
        val restarted = CatalogManager(Document.documentsFolderRootPath!!).allMetadata
        assertEquals(11, restarted.getJSONObject(0).getInt("issue_id"))

        // A main action on an issue already downloaded opens ReaderActivity instead of downloading
        // again, and sends state 1.5 through updateDownloadState.
        page.documentMainAction(issue(11))
        idle()
        assertEquals(ReaderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(1.5, JSONObject(sentToPage("updateDownloadState")!!).getDouble("state"), 0.0)

        // The second action deletes the file and removes the issue from the catalog.
        page.documentSecondAction(issue(11))
        idle()
        assertFalse(file11.exists())
        assertEquals(0, catalogSent().length())
    }

    @Test
    fun paidIssueIsRefusedUntilTheUserBoughtIt() {
        token("user-1", true)
        page.documentMainAction(issue(12))
        // The server refuses the unpaid issue with 403. The failure toast carries the status code,
        // and the catalog stays empty.
        waitUntil { failures().size == 1 && sentToPage("libraryCatalog") != null }
        assertTrue(failures()[0].contains("403"))
        assertEquals(0, catalogSent().length())

        // The purchase is recorded for user-1 only. The anonymous token still fails, and the issue
        // downloads once user-1 is back.
        server.addPurchase("user-1", "12")
        token("anonymous-1", false)
        page.documentMainAction(issue(12))
        waitUntil { failures().size == 2 }
        token("user-1", true)
        page.documentMainAction(issue(12))
        waitUntil { File(activity.filesDir, "12.dly").exists() }
    }

    @Test
    fun unreachableServerShowsTheDownloadAsFailed() {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        page.defineDeviceToken("""{"phenix_url":"http://127.0.0.1:$closedPort/","app_id":370,"phenix_api_key":"key"}""")
        token("anonymous-1", false)
        page.documentMainAction(issue(11))
        waitUntil { failures().size == 1 }
        assertFalse(file11.exists())
    }

    @Test
    fun mainActionDuringADownloadCancelsItAndRemovesThePartialFile() {
        val release = CountDownLatch(1)
        // The handler announces the full length, sends half the bytes and flushes, then blocks on
        // the latch. This keeps the download in progress with a partial .tmp file.
        server.handle("/slow/") { exchange ->
            val bytes = dly.readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes, 0, bytes.size / 2)
            exchange.responseBody.flush()
            release.await()
            exchange.close()
        }
        page.defineDeviceToken("""{"phenix_url":"${server.url}slow/","app_id":370,"phenix_api_key":"key"}""")
        token("anonymous-1", false)
        page.documentMainAction(issue(11))
        val partial = File(activity.filesDir, "11.dly.tmp")
        waitUntil { partial.length() > 0 }

        // The second main action comes while the download is running. The latch is released only
        // after it, and the test then checks that neither the .tmp file nor the final file is left
        // and that the catalog is empty.
        page.documentMainAction(issue(11))
        release.countDown()
        idle()
        assertFalse(partial.exists() || file11.exists())
        assertEquals(0, catalogSent().length())
    }
}
