/*
 * Classifies product failures; ProductException stores one of these as its code.
 */
package com.elvavia.purchasemanager.exceptions

enum class ProductErrorCode {
    UNKNOWN_ERROR, HTTP_ERROR, BAD_RESPONSE_ERROR, API_ERROR
}
