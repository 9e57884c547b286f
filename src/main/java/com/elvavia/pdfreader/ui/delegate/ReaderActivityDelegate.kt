/*
 * Contract a reader screen implements for its host. It covers action taps, page changes inherited
 * from ChangePageDelegate, the file URI and last-URI saving, preferences, configuration and bonus
 * data.
 */
package com.elvavia.pdfreader.ui.delegate

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

interface ReaderActivityDelegate : ChangePageDelegate {
    fun tapOnAction()
    fun saveLastUri(uri: Uri)
    fun context(): Context
    fun fileUri(): Uri?
    fun changeConfiguration()
    fun prefs(): SharedPreferences
    fun bonuses(): java.util.ArrayList<Map<String, Any>>
    fun identifierDisplayControl()
    fun handleBookmarkUrl(): Uri? = null
}
