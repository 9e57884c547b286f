/*
 * Posts JSON to the server set in FidjiStoreKit.setting and reports the outcome through a single
 * callback, where null means success and a ProductException means failure. send builds the URL
 * from fullFidjiUrl plus the path segments and picks the auth header from the token mode. It
 * dispatches the request through the overridable enqueue, then turns the transport result, HTTP
 * status, body and any "error" object into that callback value. purchaseJson and restoreJson build
 * the request bodies that the sync and restore subclasses pass to send.
 */
package com.elvavia.purchasemanager.services.fidji

import com.elvavia.purchasemanager.FidjiStoreKit
import com.elvavia.purchasemanager.exceptions.ProductErrorCode
import com.elvavia.purchasemanager.exceptions.ProductException
import com.elvavia.purchasemanager.exceptions.ProductException.Internal
import com.elvavia.purchasemanager.exceptions.ProductException.Phenix
import com.elvavia.purchasemanager.models.ProductType
import com.elvavia.purchasemanager.models.TokenMode
import com.elvavia.purchasemanager.utils.getNonNullMessage
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

open class FidjiWebServiceHandler {

    /**
     * When the setting or token is missing, the callback runs at once on the caller's thread.
     * Otherwise the callback runs later, from the OkHttp response.
     */
    internal open fun send(urlPath: Array<String>, jsonPost : JSONObject, callback: (ProductException?) -> Unit) {
        val setting = FidjiStoreKit.setting
        if (setting == null) {
            callback(Internal(ProductErrorCode.UNKNOWN_ERROR, "Undefine Setting"))
            return
        }
        val token = setting.token
        if (token == null) {
            callback(Internal(ProductErrorCode.UNKNOWN_ERROR, "Undefine Token in Setting"))
            return
        }
        var url = setting.fullFidjiUrl()
        // For example, base U with ["restore"] gives U/restore. Segments are joined as they are,
        // without URL encoding.
        urlPath.forEach {
            url += "/$it"
        }
        try {
            val mediaType = "application/json".toMediaTypeOrNull()
            val postBody = jsonPost.toString().toByteArray(Charsets.UTF_8).toRequestBody(mediaType)

            val httpBuilder = Request.Builder().url(url).post(postBody).header("Content-Type", "application/json")
            // A token mode other than these two sends no auth header.
            when(token.mode) {
                TokenMode.ANONYMOUS -> {
                    httpBuilder.header("x-anonymous-token", token.value)
                }
                TokenMode.SYNCHRONIZED -> {
                    httpBuilder.header("x-user-token", token.value)
                }
                else -> {
                }
            }
            // Each call builds a new OkHttpClient.
            val httpClient = OkHttpClient.Builder().build()
            val httpCall = httpClient.newCall(httpBuilder.build())
            enqueue(httpCall, object :
                Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback(Phenix(ProductErrorCode.UNKNOWN_ERROR, e.javaClass.simpleName + " : " + getNonNullMessage(e)))
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code
                    // Any status other than 200, including other 2xx codes, is reported as
                    // HTTP_ERROR. The status goes in the third argument, which SyncHandler checks
                    // for 403.
                    if (code != 200) {
                        callback(Phenix(ProductErrorCode.HTTP_ERROR, "HTTP ERROR " + response.code, code))
                        return
                    }
                    try {
                        val body = response.body
                        if (body != null) {
                            val jsonResult = JSONObject(body.string())
                            // A 200 body with an "error" key is still treated as a failure. A body
                            // such as {} counts as success.
                            when (jsonResult.has("error")) {
                                true -> {
                                    val errorInfo = jsonResult.getJSONObject("error")
                                    callback(errorInfo.extractError())
                                }
                                false -> {
                                    callback(null)
                                }
                            }
                        } else {
                            callback(Phenix(ProductErrorCode.BAD_RESPONSE_ERROR, "No body in Phenix response"))
                        }
                    } catch (e: Throwable) {
                        // JSON parse failures become BAD_RESPONSE_ERROR. Any other throwable
                        // becomes Internal UNKNOWN_ERROR.
                        val exception : ProductException = when(e) {
                            is JSONException -> Phenix(
                                ProductErrorCode.BAD_RESPONSE_ERROR,
                                getNonNullMessage(e)
                            )
                            else ->
                                Internal(
                                    ProductErrorCode.UNKNOWN_ERROR,
                                    e.javaClass.simpleName + " : " + getNonNullMessage(e)
                                )
                        }
                        callback(exception)
                    }
                }

            })
        } catch (e: Exception) {
            // Catches failures that happen before dispatch, such as the IllegalArgumentException
            // that Request.Builder.url throws for a malformed URL.
            callback(Internal(ProductErrorCode.UNKNOWN_ERROR, "Request not sent! "+e.javaClass.simpleName+" : "+getNonNullMessage(e)))
        }
    }

    /**
     * Because it is open, a subclass can replace how the call is dispatched.
     */
    protected open fun enqueue(httpCall: Call, callback: Callback) {
        httpCall.enqueue(callback)
    }

    /**
     * For example, {"e":"404 : Not found"} gives Phenix(API_ERROR, "Not found", 404). A single
     * value without " : " or with a non-numeric code throws, and onResponse's catch reports it as
     * Internal UNKNOWN_ERROR. A null result reaches the callback as success.
     */
    private fun JSONObject.extractError(): ProductException? {
        val message: String
        val code = if (length() == 1) {
            // Single entry formatted as "<code> : <message>"
            val value = getString(keys().next())
            val errorCodeList = value.split(" : ")
            message = errorCodeList[1]
            errorCodeList[0].toInt()
        }
        else {
            message = getString("message")
            getInt("code")
        }
        return when(code) {
            // 10424 is not reported as an error
            10424 ->  null
            else -> Phenix(ProductErrorCode.API_ERROR, message, code)
        }
    }

    /**
     * An issue of "12" is stored as the number 12, while "abc" stays a string.
     */
    protected fun purchaseJson(receipt: String, phenixPurchaseId: Int?, issue : String? = null): JSONObject {
        val json = JSONObject()
        json.put("receipt", receipt)
        json.put("receipt_type", "google")
        phenixPurchaseId?.let {
            json.put("purchase_id", it)
        }

        issue?.let {
            json.put("issue_id", it.toIntOrNull() ?: it)
        }
        return json
    }

    /**
     * Throws Internal for any type other than the three listed, and callers catch this as a
     * ProductException.
     */
    protected fun restoreJson(receipt: String, productType: ProductType): JSONObject {
        val json = JSONObject()
        json.put("receipt", receipt)
        json.put("receipt_type", "google")
        when(productType) {
            ProductType.RESTORABLE_ITEM, ProductType.CONSUMABLE_ITEM -> {
                json.put("product_type", "unit_purchase")
            }
            ProductType.SUBSCRIPTION -> {
                json.put("product_type", "subscription")
            }
            else -> throw Internal(ProductErrorCode.UNKNOWN_ERROR, "Bad product type : $productType")
        }
        return json
    }

}
