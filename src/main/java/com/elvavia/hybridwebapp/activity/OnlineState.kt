package com.elvavia.hybridwebapp.activity

/**
 * File-private, so no other file can refer to it; Undefined has ordinal zero.
 */
private enum class OnlineState {
    Undefined, Online, Offline
}
