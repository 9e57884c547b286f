package com.elvavia.purchasemanager

import com.elvavia.purchasemanager.models.Product

/**
 * One [Product] per store product id, so a purchase that comes back from the store finds the sync
 * information and the callback set when it was asked for.
 */
object ProductManager {

    private val products = HashMap<String, Product>()

    @Synchronized
    fun getProduct(id: String): Product = products.getOrPut(id) { Product(id) }
}
