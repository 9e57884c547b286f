/*
 * Restores a batch of receipts one at a time. It collects the products' receipts and sends each
 * one to the "restore" endpoint. The next request starts only from the previous one's completion.
 * Failures are added to restoreParam.errors, and once the list is drained the completion gets
 * Restored with all products.
 */
package com.elvavia.purchasemanager.services.fidji

import com.elvavia.purchasemanager.exceptions.ProductErrorCode
import com.elvavia.purchasemanager.exceptions.ProductException
import com.elvavia.purchasemanager.exceptions.ProductException.Internal
import com.elvavia.purchasemanager.models.ProductResult
import com.elvavia.purchasemanager.models.RestoreParam

open class RestoreHandler : FidjiWebServiceHandler() {

    internal open fun restorePurchases(restoreParam: RestoreParam) {
        // Products without a receipt are skipped. The receipts list is consumed as the requests go
        // out.
        restoreParam.receipts = ArrayList(restoreParam.products.mapNotNull { it.receipt })
        restoreParam.receiptsCount = restoreParam.receipts!!.size
        // With no receipt to send, Restored is reported at once, so the completion runs.
        if (restoreParam.receiptsCount == 0) {
            triggerRestoreCallback(restoreParam, ProductResult.Restored(restoreParam.products))
            return
        }
        restoreNext(restoreParam)
    }

    /**
     * The completion is built before the request and calls restoreNext again, so the requests
     * chain and never overlap.
     */
    private fun restoreNext(restoreParam: RestoreParam) {
        val completion: (ProductException?) -> Unit = { exception ->
            exception?.let { restoreParam.errors.add(it) }
            if (restoreParam.receipts.isNullOrEmpty()) {
                triggerRestoreCallback(restoreParam, ProductResult.Restored(restoreParam.products))
            } else {
                restoreNext(restoreParam)
            }
        }

        restoreParam.receipts?.let { receipts ->
            if (receipts.isNotEmpty()) {
                // The receipt is removed before sending, so the completion sees the shorter list
                // and stops after the last one.
                val receipt = receipts.removeAt(0)
                // If receipts are duplicated, the first product with an equal receipt supplies the
                // type.
                restoreParam.products.firstOrNull { it.receipt == receipt }?.let {
                    try {
                        val json = restoreJson(receipt, it.type)
                        send(arrayOf("restore"), json, completion)
                    } catch (e: ProductException) {
                        completion.invoke(e)
                    }
                } ?: completion.invoke(Internal(ProductErrorCode.UNKNOWN_ERROR, "Could not get product for receipt"))
            }
        }
    }

    private fun toSingleError(restoreParam: RestoreParam) : ProductException {
        val errorMessage = "Out of ${restoreParam.receiptsCount} restorations, ${restoreParam.errors.size} failed"
        return Internal(ProductErrorCode.UNKNOWN_ERROR, errorMessage)
    }

    /**
     * Because it is open, a subclass can change how the result is delivered.
     */
    protected open fun triggerRestoreCallback(restoreParam: RestoreParam, result: ProductResult) {
        restoreParam.completion.invoke(result)
    }
}
