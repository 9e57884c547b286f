package com.elvavia.purchasemanager

import com.elvavia.purchasemanager.models.TokenMode

/**
 * Configuration shared by the Fidji handlers. The host app sets [setting] whenever its user token
 * changes; until then every request fails through its callback.
 */
object FidjiStoreKit {

    var setting: Setting? = null

    /** Added to every receipt so the service knows which app made the purchase. */
    val packageName: String? get() = setting?.packageName

    /**
     * [fidjiUrl] is read at each request, so the url follows the host's service url when it
     * changes after the token was set.
     */
    class Setting(val token: Token?, val packageName: String, private val fidjiUrl: () -> String) {
        /** The service url without a trailing slash: the handlers add each path segment after one. */
        fun fullFidjiUrl(): String = fidjiUrl().trimEnd('/')
    }

    /** [mode] picks the header that carries [value]. */
    class Token(val mode: TokenMode, val value: String)
}
