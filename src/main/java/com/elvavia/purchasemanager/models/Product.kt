/*
 * Holds one store product's state: its store details, the current purchase, the server-side
 * purchase id, and the callbacks and sync parameters that the handlers read. Token, receipt and
 * payload are read from whichever purchase object is stored, a live Purchase or a
 * PurchaseHistoryRecord. The receipt also gets the app's packageName added from FidjiStoreKit.
 */
package com.elvavia.purchasemanager.models

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.elvavia.purchasemanager.FidjiStoreKit
import com.elvavia.purchasemanager.exceptions.FidjiStoreKitException
import com.elvavia.purchasemanager.utils.getPrice
import org.json.JSONException
import org.json.JSONObject

class Product(val id:String) {

    var type : ProductType = ProductType.UNKNOWN
    /**
     * Sent as purchase_id by purchaseJson when it is not null.
     */
    var phenixPurchaseId : Int? = null
    internal var storeProduct : ProductDetails? = null
    /**
     * Stays null until storeProduct is set.
     */
    val localPrice get() = storeProduct?.getPrice()
    // Only store purchase objects are accepted; any other non-null value keeps the current one
    internal var purchase : Any? = null
        set(value) { field = when(value) { is Purchase, is PurchaseHistoryRecord -> value; null -> null; else -> field } }
    val purchaseToken : String? get() = purchase?.let {  when(it) { is Purchase-> it.purchaseToken ; is PurchaseHistoryRecord -> it.purchaseToken; else -> null} }
    /**
     * Null when there is no purchase or when its originalJson fails to parse.
     */
    val receipt : String? get() = purchase?.let {  when(it) { is Purchase-> toFullReceipt(it.originalJson) ; is PurchaseHistoryRecord -> toFullReceipt(it.originalJson); else -> null} }
    val developerPayload : String? get() = purchase?.let {  when(it) { is Purchase-> it.developerPayload ; is PurchaseHistoryRecord -> it.developerPayload; else -> null} }
    internal var purchaseCallback : ((ProductResult)->Unit)? = null
    internal var checkCallback : ((ProductResult)->Unit)? = null
    internal var syncParam : SyncParam? = null

    /**
     * History records always count as needing acknowledgement. A null purchase reaches the else
     * branch and throws.
     */
    internal fun needAcknowledgement(): Boolean {
        return when(val p  = purchase) {
            is Purchase -> !p.isAcknowledged
            is PurchaseHistoryRecord -> true
            else -> throw FidjiStoreKitException("Bad purchase object : $p")
        }
    }

    /**
     * For example, {"orderId":"a"} becomes {"orderId":"a","packageName":<package>}. Malformed JSON
     * prints a stack trace and returns null.
     */
    private fun toFullReceipt(originalJson: String): String? {
        return try {
            val receipt = JSONObject(originalJson)
            receipt.put("packageName", FidjiStoreKit.packageName)
            receipt.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }
}
