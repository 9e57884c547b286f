/*
 * Holds a token string, its isAuthentified flag and the selected Store.
 */
package com.elvavia.hybridwebapp.webkit

class Token(
    val token: String,
    val isAuthentified: Boolean,
    val storeSelected: Store
)
