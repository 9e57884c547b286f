/*
 * Tests the page's store calls on the kiosk bridge when Play Billing has no store app to reach. A
 * local server takes both the purchase sync and the issue downloads. The kiosk is built in a field
 * initialiser after the settings point it at that server, so every test starts with the bridge
 * ready. Answers are read from evaluated scripts. sentToPage remembers the last script it
 * returned, so each call waits for a new answer.
 */
package com.elvavia.hybridwebapp.webkit

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.activity.HybridActivity
import com.elvavia.purchasemanager.services.fidji.purchase
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import localserver.LocalServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page's store calls through the kiosk's bridge, with no store app on the device and the local servers. */
@RunWith(RobolectricTestRunner::class)
class HybridStoreHandlerTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = LocalServer().start()
    /**
     * The settings are applied before the activity is built, because the kiosk reads them as it
     * starts. applyPhenixSettings sets the server URL and key with no handshake.
     */
    private val kiosk = run {
        AppSetting.applySettingBundle(context, SettingBundle(Setting("front", 370, SettingType.APP_BUNDLE)))
        AppSetting.applyPhenixSettings(server.url, "key")
        Robolectric.buildActivity(HybridActivity::class.java).setup().get()
    }
    private val webView = shadowOf(kiosk.findViewById<WebView>(R.id.webView))
    private val bridge = webView.getJavascriptInterface("Android") as HybridJSInterface
    private var lastSent: String? = null

    private val offer = """{"issue_id":12,"price":{"google_product_id":"issue_unit"},
        "offers":[{"offer_id":45,"type":"unit_purchase","restorable":false,"purchase_id":7}]}"""

    /** The next JSON the kiosk hands to the page's window.[name].componentFn. */
    private fun sentToPage(name: String): JSONObject {
        // Polls up to 100 times, 100 ms apart, running the main looper each time, because billing
        // and server answers come back later.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = webView.lastEvaluatedJavascript
            // A script equal to the last one returned is skipped, so a second answer under the
            // same callback name is not mistaken for the first.
            if (js != lastSent && js.startsWith("window.$name.zone.run(")) {
                lastSent = js
                // @_#_@ in the sent text is turned back into a single quote before parsing.
                return JSONObject(js.substringAfter("componentFn('").substringBeforeLast("');").replace("@_#_@", "'"))
            }
            Thread.sleep(100)
        }
        throw AssertionError("Nothing sent to $name")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun withoutTheStoreThePageGetsNoPriceAndNoRestoration() {
        // Without billing, the price comes back with no price_value.
        bridge.completeWithRealPrice(offer, "onPrice")
        assertFalse(sentToPage("onPrice").getJSONObject("price").has("price_value"))

        // Without billing, the restore answer carries an error.
        bridge.restorePurchased("{}", "onRestore")
        assertTrue(sentToPage("onRestore").has("error"))
    }

    @Test
    fun aPurchaseIsSyncedWithFidjiThenTheDocumentServerServesTheIssueToTheToken() {
        server.addIssue("12", File.createTempFile("issue", ".dly").apply { writeText("DLY 12") }, free = false)
        // The purchase is synced with device token device-1 and store 3, and the later download
        // uses the same pair.
        bridge.tokenChange("""{"token":"device-1","isAuthentified":false,"storeSelected":{"id":3,"label":"Kiosk"}}""")

        // No store app: the purchase is not made.
        bridge.purchaseWithOffer(offer, "onPurchase")
        assertTrue(sentToPage("onPurchase").has("error"))

        // The store hands over a purchase made by this test.
        val storeHandler = HybridJSInterface::class.java.getDeclaredField("storeHandler").apply { isAccessible = true }.get(bridge)
        (storeHandler as HybridStoreHandler).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
            mutableListOf(purchase("issue_unit", "receipt-1")))
        // Once the receipt has been synced with the server, the same onPurchase callback gets
        // purchase_value purchased. sentToPage skips the earlier error script, which is why this
        // answer can be read.
        assertEquals("purchased", sentToPage("onPurchase").getJSONObject("price").getString("purchase_value"))

        // The store route for app 370, store 3 and issue 12 now gives the file to a request
        // carrying the anonymous token device-1.
        val download = URL(server.url + "api/v1/app/370/store/3?issue_id=12").openConnection() as HttpURLConnection
        download.setRequestProperty("x-anonymous-token", "device-1")
        assertEquals("DLY 12", download.inputStream.reader().readText())
    }
}
