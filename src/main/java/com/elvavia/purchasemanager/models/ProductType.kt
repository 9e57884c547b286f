/*
 * The kinds of product a purchase can concern, plus UNKNOWN.
 */
package com.elvavia.purchasemanager.models

enum class ProductType {
    UNKNOWN, RESTORABLE_ITEM, CONSUMABLE_ITEM, SUBSCRIPTION
}
