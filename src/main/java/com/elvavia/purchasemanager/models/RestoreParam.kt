package com.elvavia.purchasemanager.models

import com.elvavia.purchasemanager.exceptions.ProductException

/**
 * [receipts] and [receiptsCount] are filled by the restore itself; [errors] collects the failed
 * restorations.
 */
class RestoreParam(
    val products: List<Product>,
    val errors: MutableList<ProductException> = ArrayList(),
    val completion: (ProductResult) -> Unit
) {
    var receipts: ArrayList<String>? = null
    var receiptsCount: Int = 0
}
