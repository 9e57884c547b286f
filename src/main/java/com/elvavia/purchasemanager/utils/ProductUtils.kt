package com.elvavia.purchasemanager.utils

import com.android.billingclient.api.ProductDetails

fun getNonNullMessage(e: Throwable): String = e.message ?: e.toString()

/**
 * The formatted price of a one-time product, or of a subscription's first pricing phase.
 */
fun ProductDetails.getPrice(): String? = oneTimePurchaseOfferDetails?.formattedPrice
    ?: subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
