package com.elvavia.hybridwebapp

import android.app.Application
import androidx.preference.PreferenceManager
import com.elvavia.documentdownloader.DocumentDownloader
import com.onesignal.OneSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The subclass supplies the OneSignal app id.
 */
open class OneSignalApplication(private val oneSignalAppId: String): Application(){

    override fun onCreate() {
        super.onCreate()
        // Any app using this class always asks for notification authorization.
        AppSetting.REQUEST_NOTIF_AUTHORIZATION = true
        initOneSignal()
    }

    private fun initOneSignal(){
        OneSignal.initWithContext(this, oneSignalAppId)
        // Runs in a coroutine so onCreate does not wait for the user's answer.
        CoroutineScope(Dispatchers.IO).launch {
            // request the notification permission
            OneSignal.Notifications.requestPermission(true)
        }
        // A failure here is only printed and does not stop app start.
        try {
            DocumentDownloader.deviceToken(this)
            // read the unique local device identifier stored in the default preferences
            val uniqueLocalDeviceIdentifier: String? =
                PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("UniqueLocalDeviceIdentifier", null)
            // deviceToken has stored it, creating it on the first start.
            uniqueLocalDeviceIdentifier?.let{
                // log in to OneSignal with the device identifier
                OneSignal.login(it)
            }
        }
        catch(e: Exception){
            e.printStackTrace()
        }
    }
}
