package com.elvavia.purchasemanager.exceptions

/**
 * [apiCode] is the HTTP status or the service's error code, when the service gave one.
 */
sealed class ProductException(val code: ProductErrorCode, message: String, val apiCode: Int? = null) : Exception(message) {

    /** A failure on the app's side, before or after the request. */
    class Internal(code: ProductErrorCode, message: String) : ProductException(code, message)

    /** A failure reported by the service or on the way to it. */
    class Phenix(code: ProductErrorCode, message: String, apiCode: Int? = null) : ProductException(code, message, apiCode)
}
