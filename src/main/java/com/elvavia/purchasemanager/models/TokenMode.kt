package com.elvavia.purchasemanager.models

/**
 * ANONYMOUS for a device token, SYNCHRONIZED for a signed-in user's token.
 */
enum class TokenMode {
    ANONYMOUS, SYNCHRONIZED
}
