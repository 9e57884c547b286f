package com.elvavia.hybridwebapp.activity

/**
 * Undefined has ordinal zero.
 */
internal enum class OnlineState {
    Undefined, Online, Offline
}
