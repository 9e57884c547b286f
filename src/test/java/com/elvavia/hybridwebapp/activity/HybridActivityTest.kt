/*
 * Drives the kiosk screen through Robolectric: which page it loads, its launch screen, the
 * page-to-native bridge registered as "Android", and the screens it opens. Each test starts from
 * the bundle set in @Before, two fronts shipped in the assets, so the kiosk loads an asset page
 * without any download unless a test changes the setting. Messages to the page are read back from
 * the WebView shadow's last evaluated script, which has the form
 * window.<name>.zone.run(...componentFn('<json>');. To follow a flow, the next started intent is
 * taken from a shadow and its activity is built with setup().
 */
package com.elvavia.hybridwebapp.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingMode
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.webkit.HybridJSInterface
import fr.jalrivex.app.webRequest
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HybridActivityTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun frontsInTheAssets() {
        // The front check runs at once; its result reaches the activity through the main looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The first entry, "front" with app id 370, is what the kiosk loads at first. The second,
        // "front-beta" with 371, is what the settings test switches to.
        AppSetting.applySettingBundle(context, SettingBundle(
            Setting("front", 370, SettingType.APP_BUNDLE), Setting("front-beta", 371, SettingType.APP_BUNDLE)))
    }

    /**
     * setup() runs the activity through create, start, resume and its first layout, so views and
     * the WebView's first load are in place when it returns.
     */
    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun kiosk() = start(HybridActivity::class.java, Intent(context, HybridActivity::class.java))

    private val android.app.Activity.webView get() = findViewById<WebView>(R.id.webView)

    /**
     * This is the object the kiosk registered on its WebView under the name "Android". Tests call
     * its methods as the page's JavaScript would.
     */
    private val HybridActivity.bridge get() = shadowOf(webView).getJavascriptInterface("Android") as HybridJSInterface

    /** The JSON the kiosk last handed to the page's window.[name].componentFn. */
    private fun HybridActivity.sentToPage(name: String): JSONObject {
        // Running the main looper first delivers anything the bridge posted there, so the last
        // evaluated script is the answer to the action just taken.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The assertion message is the script itself, so a failure shows what was sent instead.
        assertTrue(js, js.startsWith("window.$name.zone.run("))
        // The JSON is cut out between the first componentFn(' and the last ');.
        return JSONObject(js.substringAfter("componentFn('").substringBeforeLast("');"))
    }

    @Test
    fun offlineWithNothingCachedShowsTheOfflinePage() {
        // a deployed front that nothing answers
        AppSetting.applyWebsiteUrl(context, "http://127.0.0.1:9/", 370)
        // Nothing answers on port 9 of the loopback address, and no front has been cached, so the
        // kiosk falls back to the offline page in the assets.
        assertEquals("file:///android_asset/offline_without_cache/index.html", shadowOf(kiosk().webView).lastLoadedUrl)
    }

    @Test
    fun loadedPageHidesTheLaunchScreenAndGetsTheDeepLink() {
        // a link from outside the app, as a browser or a notification sends it
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("fr.jalrivex.app://open/issues/12?from=mail&preview"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving the implicit intent checks that the manifest sends this scheme with the
        // browsable category to HybridActivity.
        val resolved = context.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(HybridActivity::class.java.name, resolved.name)
        // The link is delivered with the resolved component set, keeping its data and category for
        // the kiosk to read.
        val kiosk = start(HybridActivity::class.java, link.setClassName(resolved.packageName, resolved.name))
        val web = shadowOf(kiosk.webView)
        assertEquals("file:///android_asset/front/index.html", web.lastLoadedUrl)
        val launchScreen = kiosk.findViewById<View>(R.id.launchScreen)
        assertEquals(View.VISIBLE, launchScreen.visibility)

        // The page callbacks are fired by hand, because the shadow WebView loads nothing. The
        // launch screen stays visible until onPageFinished.
        web.webViewClient.onPageStarted(kiosk.webView, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(kiosk.webView, web.lastLoadedUrl)
        assertEquals(View.GONE, launchScreen.visibility)
        // The deep link reaches the page once it has finished loading.
        val sent = kiosk.sentToPage("openDeepLink")
        assertEquals("/issues/12", sent.getString("route"))
        // route is the URI path, and params maps each query name to its value. A name with no
        // value, like preview, maps to an empty string.
        assertEquals("""{"from":"mail","preview":""}""", sent.getJSONObject("params").toString())
    }

    @Test
    fun handshakeAnswersTheAppVersionAndAWrongAppIdToasts() {
        val kiosk = kiosk()
        // In the handshake, the page passes the server URL, app id and key. The kiosk answers with
        // app info, including its version as "1.0 (1)" and the same phenix_url.
        kiosk.bridge.defineDeviceToken("""{"phenix_url":"https://phenix.example/","app_id":370,"phenix_api_key":"k"}""")
        val info = kiosk.sentToPage("deviceApplicationInformation")
        assertEquals("1.0 (1)", info.getString("app_version"))
        assertEquals("https://phenix.example/", info.getString("phenix_url"))
        // An app id equal to the setting's 370 raises no toast.
        assertEquals(null, ShadowToast.getLatestToast())

        // App id 12 differs from the setting's 370, so the kiosk posts a toast on the main looper,
        // which is run before the toast is read.
        kiosk.bridge.defineDeviceToken("""{"phenix_url":"https://phenix.example/","app_id":12,"phenix_api_key":"k"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The toast's text is read from the R.id.text view of its custom layout.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text)
        assertEquals("App ID mismatch.\nPlease check environment settings.", toast.text.toString())
    }

    @Test
    fun settingsShowTheSelectedModeAndApplyRelaunchesTheKioskInTheNewMode() {
        val kiosk = kiosk()
        // goToNativeView with the argument settings starts SettingsActivity.
        kiosk.bridge.nativeAction("goToNativeView", "settings")
        val settings = start(SettingsActivity::class.java, shadowOf(kiosk).nextStartedActivity)
        val url = settings.findViewById<TextView>(R.id.angularUrl)
        val appId = settings.findViewById<TextView>(R.id.appId)
        // Settings shows the front URL and app id of the current mode's bundle entry.
        assertEquals("front" to "370", url.text.toString() to appId.text.toString())

        // Selecting beta shows the second bundle entry.
        settings.findViewById<Button>(R.id.betaButton).performClick()
        assertEquals("front-beta" to "371", url.text.toString() to appId.text.toString())
        settings.findViewById<Button>(R.id.applyButton).performClick()
        assertEquals(SettingMode.BETA, AppSetting.settingMode)
        val relaunch = shadowOf(settings).nextStartedActivity
        // Pressing apply sets the mode and restarts the kiosk with FLAG_ACTIVITY_CLEAR_TASK, so
        // the old task is cleared. The new kiosk then loads the beta front.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val relaunched = start(HybridActivity::class.java, relaunch)
        assertEquals("file:///android_asset/front-beta/index.html", shadowOf(relaunched.webView).lastLoadedUrl)
    }

    @Test
    fun bridgeOpensTheModalPageWhichClosesOnCloseHelp() {
        val kiosk = kiosk()
        // goToNativeView with a JSON url opens OtherWebActivity, which loads that url.
        kiosk.bridge.goToNativeView("""{"url":"https://delivery.example/help.html"}""")
        val modal = start(OtherWebActivity::class.java, shadowOf(kiosk).nextStartedActivity)
        val web = shadowOf(modal.webView)
        assertEquals("https://delivery.example/help.html", web.lastLoadedUrl)

        val waitingView = modal.findViewById<View>(R.id.waitingView)
        // The waiting view is shown from onPageStarted until onPageFinished.
        web.webViewClient.onPageStarted(modal.webView, web.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, waitingView.visibility)
        web.webViewClient.onPageFinished(modal.webView, web.lastLoadedUrl)
        assertEquals(View.GONE, waitingView.visibility)

        (web.getJavascriptInterface("android_interface") as OtherWebActivity.JSInterface).closeHelp()
        // closeHelp, called through the modal page's "android_interface" bridge, finishes the
        // modal.
        assertTrue(modal.isFinishing)
    }

    @Test
    fun bridgeOpensTheSummaryOfThePucAndDocument() {
        val kiosk = kiosk()
        // The URL is the delivery base followed by services/fidji/, app id 370, anonymous,
        // webview/toc-basic, puc 3 and issue id 456.
        kiosk.bridge.documentSummaryAction("""{"puc":3,"issue_id":456}""")
        val summary = start(SummaryActivity::class.java, shadowOf(kiosk).nextStartedActivity)
        assertEquals(
            "https://delivery.example/services/fidji/370/anonymous/webview/toc-basic/3/456",
            shadowOf(summary.webView).lastLoadedUrl
        )
    }

    @Test
    fun mailPhoneAndOutsideLinksGoToTheirApps() {
        val kiosk = kiosk()
        // Asks the kiosk's WebViewClient whether it takes over a navigation. True means the kiosk
        // handled it outside the WebView, and false lets the WebView load it.
        fun follow(url: String, mainFrame: Boolean = true) =
            shadowOf(kiosk.webView).webViewClient.shouldOverrideUrlLoading(kiosk.webView, webRequest(url, mainFrame))
        // A page inside the current front stays in the WebView.
        assertFalse(follow("file:///android_asset/front/catalog.html"))
        // an embedded frame of the page loads in place
        assertFalse(follow("https://shop.example/offer", mainFrame = false))

        // A mailto link becomes an ACTION_SEND intent of type message/rfc822. The address goes
        // into the EXTRA_EMAIL array and the subject query into EXTRA_SUBJECT.
        assertTrue(follow("mailto:desk@kiosk.example?subject=Hello"))
        val mail = shadowOf(kiosk).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "message/rfc822", mail.action to mail.type)
        assertArrayEquals(arrayOf("desk@kiosk.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // a mailto without cc gives the mailer none
        assertEquals(null, mail.getStringArrayExtra(Intent.EXTRA_CC))

        // A tel link and an outside main-frame https link each open an ACTION_VIEW intent with the
        // URL as data. An embedded frame with the same https URL loaded in place above.
        for (url in listOf("tel:0102030405", "https://shop.example/offer")) {
            assertTrue(follow(url))
            val view = shadowOf(kiosk).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
        }
    }
}
