package com.elvavia.hybridwebapp.webkit

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.purchasemanager.FidjiStoreKit
import com.elvavia.purchasemanager.ProductManager
import com.elvavia.purchasemanager.exceptions.ProductErrorCode
import com.elvavia.purchasemanager.exceptions.ProductException
import com.elvavia.purchasemanager.models.Product
import com.elvavia.purchasemanager.models.ProductResult
import com.elvavia.purchasemanager.models.ProductType
import com.elvavia.purchasemanager.models.RestoreParam
import com.elvavia.purchasemanager.models.SyncParam
import com.elvavia.purchasemanager.models.TokenMode
import com.elvavia.purchasemanager.services.fidji.RestoreHandler
import com.elvavia.purchasemanager.services.fidji.SyncHandler
import com.elvavia.purchasemanager.utils.getPrice
import org.json.JSONObject

/**
 * Bridges the page's store calls to Google Play Billing and to the Fidji service. Every answer is
 * JSON for the page: its own pricing JSON completed with the price or the purchase, or
 * {"error": message}. Without the store on the device, billing answers unavailable: no price, no
 * purchase.
 */
class HybridStoreHandler(private val nativeInterface: HybridNativeInterface) : PurchasesUpdatedListener {

    // Built on first use: the activity that holds the bridge has no context yet when it is made.
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(nativeInterface.context).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }
    private val waitingConnection = ArrayList<(Boolean) -> Unit>()
    private val syncHandler = SyncHandler()
    private val restoreHandler = RestoreHandler()
    private var token: Token? = null
    // The product of the running billing flow, told when the flow ends without a purchase.
    private var buying: Product? = null

    /**
     * The page's token signs the Fidji requests (a signed-in user's token or the device's) and its
     * store receives the purchases.
     */
    fun updateSettings(token: Token) {
        this.token = token
        val mode = if (token.isAuthentified) TokenMode.SYNCHRONIZED else TokenMode.ANONYMOUS
        FidjiStoreKit.setting = FidjiStoreKit.Setting(
            FidjiStoreKit.Token(mode, token.token), nativeInterface.context.packageName
        ) { AppSetting.serviceUrl() }
    }

    /**
     * Answers the page's pricing JSON with the store's local price in "price.price_value", or as
     * it came when the store has no price for it.
     */
    fun askPriceFor(product: JSONObject, callback: (JSONObject) -> Unit) {
        val pricing = PricingObject(product, callback)
        productDetails(pricing.getProductId(), pricing.getProductType()) { details ->
            details?.getPrice()?.let { pricing.setPrice(it) } ?: callback(product)
        }
    }

    /**
     * Starts the store's purchase of the offer. The purchase comes back in [onPurchasesUpdated],
     * is synced with Fidji, then the page gets its JSON with "price.purchase_value".
     */
    fun askPurchaseFor(offer: JSONObject, activity: Activity, callback: (JSONObject) -> Unit) {
        val pricing = PricingObject(offer, callback)
        val store = token?.storeSelected?.id ?: return callback(error("No token: the purchase can't be recorded"))
        val offerId = pricing.getOfferId() ?: return callback(error("No offer to purchase"))
        val product = ProductManager.getProduct(pricing.getProductId())
        product.type = pricing.getProductType() ?: ProductType.UNKNOWN
        product.phenixPurchaseId = pricing.getPurchaseId()
        product.syncParam = SyncParam(product.id, store, offerId.toString(), pricing.getIssueId()?.toString())
        product.purchaseCallback = { result ->
            when (result) {
                is ProductResult.Success -> {
                    finishPurchase(result.product)
                    pricing.setPurchase("purchased")
                }
                is ProductResult.Error -> callback(error(result.exception.message))
                else -> {}
            }
        }
        productDetails(product.id, product.type) { details ->
            if (details == null) {
                callback(error("The store is unavailable or has no product ${product.id}"))
                return@productDetails
            }
            product.storeProduct = details
            val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            details.subscriptionOfferDetails?.firstOrNull()?.let { detailsParams.setOfferToken(it.offerToken) }
            val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(detailsParams.build())).build()
            activity.runOnUiThread {
                buying = product
                val result = billingClient.launchBillingFlow(activity, flowParams)
                if (result.responseCode != BillingResponseCode.OK) {
                    buying = null
                    callback(error(result.debugMessage))
                }
            }
        }
    }

    /**
     * Sends every purchase the store knows for this account to Fidji's restore, then answers the
     * page with the number restored and the number failed.
     */
    fun askRestorePurchased(callback: (JSONObject) -> Unit) {
        connect { ready ->
            if (!ready) return@connect callback(error("The store is unavailable"))
            purchaseHistory(BillingClient.ProductType.INAPP) { items ->
                purchaseHistory(BillingClient.ProductType.SUBS) { subscriptions ->
                    val products = items.toProducts(ProductType.RESTORABLE_ITEM) + subscriptions.toProducts(ProductType.SUBSCRIPTION)
                    lateinit var restore: RestoreParam
                    restore = RestoreParam(products) {
                        callback(JSONObject().put("restored", restore.receiptsCount - restore.errors.size).put("failed", restore.errors.size))
                    }
                    restoreHandler.restorePurchases(restore)
                }
            }
        }
    }

    /**
     * The store's answer to a billing flow. A bought product is synced with Fidji, which answers
     * the page through the product's callback.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val product = buying
        buying = null
        if (result.responseCode != BillingResponseCode.OK) {
            product?.purchaseCallback?.invoke(ProductResult.Error(product,
                ProductException.Internal(ProductErrorCode.UNKNOWN_ERROR, "Purchase not made: ${result.debugMessage}")))
            return
        }
        purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { purchase ->
            purchase.products.forEach { id ->
                ProductManager.getProduct(id).let {
                    it.purchase = purchase
                    syncHandler.syncPurchase(it)
                }
            }
        }
    }

    /**
     * A synced purchase is consumed, so a consumable can be bought again, or acknowledged, or the
     * store refunds it.
     */
    private fun finishPurchase(product: Product) {
        val purchaseToken = product.purchaseToken ?: return
        if (!product.needAcknowledgement()) return
        if (product.type == ProductType.CONSUMABLE_ITEM) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()) { _, _ -> }
        } else {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()) { }
        }
    }

    /** Null when the store is unavailable or has no such product. */
    private fun productDetails(id: String, type: ProductType?, callback: (ProductDetails?) -> Unit) {
        connect { ready ->
            if (!ready) return@connect callback(null)
            val storeType = if (type == ProductType.SUBSCRIPTION) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(storeType).build()
            val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            billingClient.queryProductDetailsAsync(params) { _, list -> callback(list.firstOrNull()) }
        }
    }

    private fun purchaseHistory(type: String, callback: (List<PurchaseHistoryRecord>) -> Unit) {
        val params = QueryPurchaseHistoryParams.newBuilder().setProductType(type).build()
        billingClient.queryPurchaseHistoryAsync(params) { _, records -> callback(records ?: emptyList()) }
    }

    /** A product per record and product id: restore sends each receipt once. */
    private fun List<PurchaseHistoryRecord>.toProducts(type: ProductType): List<Product> = flatMap { record ->
        record.products.map { id -> Product(id).also { it.type = type; it.purchase = record } }
    }

    /**
     * Calls back with true once the store is connected. Calls made while connecting wait for the
     * same answer.
     */
    private fun connect(callback: (Boolean) -> Unit) {
        if (billingClient.isReady) return callback(true)
        synchronized(waitingConnection) {
            waitingConnection.add(callback)
            if (waitingConnection.size > 1) return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                val waiting = synchronized(waitingConnection) { waitingConnection.toList().also { waitingConnection.clear() } }
                waiting.forEach { it(result.responseCode == BillingResponseCode.OK) }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun error(message: String?) = JSONObject().put("error", message)
}
