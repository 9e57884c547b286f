/*
 * Wraps a pricing request JSON, checks it on construction, and answers lookups for product, offer,
 * issue and purchase data, while setPrice and setPurchase write into the nested price object and
 * report through the callback. The constructor requires a 'price' object and either 'issue_id' or
 * 'offer_id', and that choice fixes the type used by getOfferJson. An offer request is itself the
 * offer, while an issue request searches its 'offers' array. The getters for numeric ids return
 * null rather than throwing when a value is absent or not an Int.
 */
package com.elvavia.hybridwebapp.webkit

import com.elvavia.purchasemanager.models.ProductType
import org.json.JSONException
import org.json.JSONObject

data class PricingObject (private val pricingJson: JSONObject,
                     val callback: (JSONObject) -> Unit
                     ): PurchaseObject() {

    private val type: PricingType

    init {
        if (!pricingJson.has("price")) {
            throw JSONException("Missing 'price' field. Application will not fetch price.")
        } else {
            try {
                pricingJson.getJSONObject("price")
            } catch (e: JSONException) {
                throw JSONException("'price' field is not a JSON object. Application will not fetch price.")
            }
        }
        // issue_id is checked first, so a JSON holding both ids is treated as ISSUE.
        type = if (pricingJson.has("issue_id")) {
            PricingType.ISSUE
        } else {
            if (pricingJson.has("offer_id")) {
                PricingType.OFFER
            } else {
                throw JSONException("Missing '*_id' field")
            }
        }
    }

    fun getOfferId(): Int?{
        return try { getOfferJson()!!["offer_id"] as Int }catch (e: Exception){null}
    }

    fun getProductId(): String{
        val productId = pricingJson.getJSONObject("price").getString("google_product_id")
        // Both an empty string and the literal text "null" count as a missing id.
        if((productId.isEmpty()) || (productId == "null")) throw JSONException("Product ID not found in JSON")
        return productId
    }

    /**
     * Example: a restorable offer of type unit_purchase gives RESTORABLE_ITEM, another restorable
     * offer gives SUBSCRIPTION, a non-restorable one gives CONSUMABLE_ITEM, and no offer found
     * gives UNKNOWN.
     */
    fun getProductType(): ProductType?{
        val offerJson = getOfferJson()
        return if(offerJson != null) {
            if(offerJson.has("restorable") && offerJson.getBoolean("restorable")) {
                if (offerJson.has("type") && offerJson.getString("type") == "unit_purchase") ProductType.RESTORABLE_ITEM
                else ProductType.SUBSCRIPTION
            }
            else ProductType.CONSUMABLE_ITEM
        }
        else ProductType.UNKNOWN
    }

    fun getIssueId(): Int?{
        return try { pricingJson["issue_id"] as Int }catch (e: Exception){null}
    }

    fun getPurchaseId(): Int?{
        return try { getOfferJson()?.get("purchase_id") as Int }catch (e: Exception){null}
    }

    /**
     * On success the whole updated request JSON goes to the callback. If the price object cannot
     * be read, the callback gets only an object holding the error message.
     */
    fun setPrice(value: String){
        try{
            pricingJson.getJSONObject("price").put("price_value", value)
            callback(pricingJson)
        } catch (e: JSONException){
            val json = JSONObject()
            json.put("error", e.message)
            callback(json)
        }
    }

    /**
     * Follows the same flow as setPrice, but stores purchase_value.
     */
    fun setPurchase(value: String){
        try{
            pricingJson.getJSONObject("price").put("purchase_value", value)
            callback(pricingJson)
        } catch (e: JSONException){
            val json = JSONObject()
            json.put("error", e.message)
            callback(json)
        }
    }

    private fun getOfferJson(): JSONObject? {
        return when(type){
            PricingType.OFFER -> pricingJson
            PricingType.ISSUE -> {
                if(pricingJson.has("offers")){
                    val pricingArray = pricingJson.getJSONArray("offers")
                    (0 until pricingArray.length()).forEach {
                        val currentOfferJson = pricingArray.getJSONObject(it)
                        // Only the first offer typed unit_purchase is returned, and any later ones
                        // are ignored.
                        if(currentOfferJson.has("type") && currentOfferJson.getString("type") == "unit_purchase"){
                            return currentOfferJson
                        }
                    }
                    null
                }else{
                    null
                }
            }
        }
    }
}
