package com.elvavia.purchasemanager.services.fidji

import android.app.Application
import com.android.billingclient.api.Purchase
import com.elvavia.purchasemanager.FidjiStoreKit
import com.elvavia.purchasemanager.ProductManager
import com.elvavia.purchasemanager.exceptions.ProductErrorCode
import com.elvavia.purchasemanager.models.Product
import com.elvavia.purchasemanager.models.ProductResult
import com.elvavia.purchasemanager.models.ProductType
import com.elvavia.purchasemanager.models.RestoreParam
import com.elvavia.purchasemanager.models.SyncParam
import com.elvavia.purchasemanager.models.TokenMode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A store purchase as Play would hand it over. */
fun purchase(productId: String, purchaseToken: String?) = Purchase(
    """{"orderId":"GPA.$purchaseToken","packageName":"fr.jalrivex.app","productId":"$productId","purchaseState":0,""" +
        (purchaseToken?.let { """"purchaseToken":"$it",""" } ?: "") + """"acknowledged":false}""", "signature")

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FidjiHandlersTest {

    private val server = LocalServer().start()
    private val results = LinkedBlockingQueue<ProductResult>()

    private fun useToken(token: String) {
        FidjiStoreKit.setting = FidjiStoreKit.Setting(FidjiStoreKit.Token(TokenMode.ANONYMOUS, token), "fr.jalrivex.app") { server.url + "api/v1/app/370/" }
    }

    private fun next() = results.poll(10, TimeUnit.SECONDS)

    @After
    fun stop() = server.stop()

    /** Syncs the store's receipt-1 for the page's issue 12 with the current token: it succeeds. */
    private fun syncBoughtIssue() {
        val product = ProductManager.getProduct("issue_unit").apply {
            type = ProductType.CONSUMABLE_ITEM
            syncParam = SyncParam(id, "3", "45", "12")
            purchase = purchase(id, "receipt-1")
            purchaseCallback = { results.add(it) }
        }
        SyncHandler().syncPurchase(product)
        assertTrue(next() is ProductResult.Progress)
        assertTrue(next() is ProductResult.Success)
    }

    @Test
    fun syncCountsTheCode10424AsSuccessAndFallsBackToRestoreOn403() {
        useToken("device-1")
        syncBoughtIssue()
        // Sent again, the service answers the error code 10424.
        syncBoughtIssue()

        // Another token gets a 403 on the purchase, and the restore of the receipt gives it the issue.
        useToken("user-2")
        syncBoughtIssue()
        assertEquals(setOf("12"), server.purchases["user-2"])
    }

    private fun restore(vararg products: Product): RestoreParam {
        val param = RestoreParam(products.toList()) { results.add(it) }
        RestoreHandler().restorePurchases(param)
        assertTrue(next() is ProductResult.Restored)
        assertNull(results.poll(300, TimeUnit.MILLISECONDS))
        return param
    }

    @Test
    fun restoreCompletesOnceWithNoneOneOrSeveralReceipts() {
        useToken("device-1")
        fun product(receipt: String?) = Product("issue_unit").apply { type = ProductType.RESTORABLE_ITEM; purchase = purchase(id, receipt) }
        syncBoughtIssue()

        // No product, or a product with no receipt: nothing is sent and the restore still completes.
        assertTrue(restore().errors.isEmpty())
        assertTrue(restore(Product("issue_unit")).errors.isEmpty())

        useToken("user-2")
        assertTrue(restore(product("receipt-1")).errors.isEmpty())
        assertEquals(setOf("12"), server.purchases["user-2"])

        // An unknown and a malformed receipt each get an error body, collected as API errors.
        val several = restore(product("receipt-1"), product("unknown"), product(null))
        assertEquals(listOf(10404, 10400), several.errors.map { it.apiCode })
        assertTrue(several.errors.all { it.code == ProductErrorCode.API_ERROR })
    }
}
