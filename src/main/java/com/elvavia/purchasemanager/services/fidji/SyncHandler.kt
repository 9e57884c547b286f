/*
 * Syncs one product's purchase receipt with the server and reports through
 * product.purchaseCallback. It first checks for a syncParam and a receipt, sends Progress, and
 * then posts to the store's purchase endpoint for the offer. A 403 on that call retries the
 * receipt through the restore endpoint. Every path ends in Success or Error.
 */
package com.elvavia.purchasemanager.services.fidji

import com.elvavia.purchasemanager.ProductManager
import com.elvavia.purchasemanager.exceptions.ProductErrorCode
import com.elvavia.purchasemanager.exceptions.ProductException
import com.elvavia.purchasemanager.exceptions.ProductException.Internal
import com.elvavia.purchasemanager.models.Product
import com.elvavia.purchasemanager.models.ProductResult
import com.elvavia.purchasemanager.models.SyncParam

open class SyncHandler : FidjiWebServiceHandler() {

    /**
     * A missing syncParam or receipt ends with Error before any request is made.
     */
    internal open fun syncPurchase(product: Product) {
        val param = product.syncParam
        if (param == null) {
            triggerSyncCallback(product, ProductResult.Error(product, Internal(ProductErrorCode.UNKNOWN_ERROR, "no information for synchro!")))
            return
        }
        val receipt = product.receipt
        if (receipt == null) {
            triggerSyncCallback(product, ProductResult.Error(product, Internal(ProductErrorCode.UNKNOWN_ERROR, "no purchase receipt for synchro!")))
            return
        }
        triggerSyncCallback(product, ProductResult.Progress(product))
        syncPurchase(param, receipt)
    }

    /**
     * The product is looked up again through ProductManager by param.id. Its phenixPurchaseId and
     * purchaseCallback are the ones used. For example, store "s" and offer "o" post to
     * …/store/s/purchase/google/offer/o.
     */
    internal fun syncPurchase(param: SyncParam, receipt: String) {
        val product = ProductManager.getProduct(param.id)
        send(arrayOf("store", param.store, "purchase", "google", "offer", param.offer), purchaseJson(receipt, product.phenixPurchaseId, param.issue))
        { exception ->
            exception?.let {
                // A 403 on purchase falls back to a restore of the receipt
                if (it.code == ProductErrorCode.HTTP_ERROR && it.apiCode == 403) {
                    restorePurchase(product, receipt)
                } else {
                    triggerSyncCallback(product, ProductResult.Error(product, it))
                }
            } ?: triggerSyncCallback(product, ProductResult.Success(product))
        }
    }

    /**
     * A restoreJson failure for an unsupported type is reported as Error without sending anything.
     */
    private fun restorePurchase(product: Product, receipt: String) {
        try {
            val json = restoreJson(receipt, product.type)
            send(arrayOf("restore"), json)
            { exception ->
                exception?.let {
                    triggerSyncCallback(product, ProductResult.Error(product, it))
                } ?: triggerSyncCallback(
                    product,
                    ProductResult.Success(product)
                )
            }

        } catch (e: ProductException) {
            triggerSyncCallback(product, ProductResult.Error(product, e))
        }
    }

    /**
     * Because it is open, a subclass can change how results are delivered.
     */
    protected open fun triggerSyncCallback(product: Product, result: ProductResult) {
        product.purchaseCallback?.invoke(result)
    }
}
