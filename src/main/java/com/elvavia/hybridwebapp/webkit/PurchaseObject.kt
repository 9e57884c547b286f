package com.elvavia.hybridwebapp.webkit

/**
 * Base of the page's store requests handed to [HybridStoreHandler].
 */
abstract class PurchaseObject
