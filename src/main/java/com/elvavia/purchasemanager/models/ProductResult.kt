/*
 * The outcomes a product request can report: progress, success or error for one product, or the
 * list of restored products.
 */
package com.elvavia.purchasemanager.models

import com.elvavia.purchasemanager.exceptions.ProductException

sealed class ProductResult {
    class Progress(val product: Product) : ProductResult()
    class Success(val product: Product) : ProductResult()
    class Error(val product: Product, val exception: ProductException) : ProductResult()
    class Restored(val products: List<Product>) : ProductResult()
}
