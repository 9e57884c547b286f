package com.elvavia.purchasemanager.models

/**
 * What the service needs to record a purchase: the store product [id], the page's [store] and
 * [offer], and the [issue] bought when the offer is for one issue.
 */
class SyncParam(val id: String, val store: String, val offer: String, val issue: String?)
