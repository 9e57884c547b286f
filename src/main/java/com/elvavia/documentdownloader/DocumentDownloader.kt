package com.elvavia.documentdownloader

import android.content.Context
import androidx.preference.PreferenceManager
import java.util.UUID

object DocumentDownloader {

    private const val DEVICE_TOKEN_KEY = "UniqueLocalDeviceIdentifier"

    private var context: Context? = null

    /**
     * The token that names this device to the document services. It is made once and kept in the default preferences
     * under "UniqueLocalDeviceIdentifier"; a null [context] uses the one of an earlier call.
     */
    @Synchronized
    fun deviceToken(context: Context?): String {
        context?.let { this.context = it.applicationContext }
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            this.context ?: throw IllegalStateException("DocumentDownloader has no context yet")
        )
        return preferences.getString(DEVICE_TOKEN_KEY, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(DEVICE_TOKEN_KEY, it).apply() }
    }
}
