package com.elvavia.hybridwebapp.analytics

import android.Manifest
import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Android does before Application.onCreate and Robolectric does not: the
 * install-time permissions of the manifest and Firebase's init provider, which starts Firebase
 * from res/values/firebase.xml. Crash collection is off (as a user's opt-out keeps it), so
 * Crashlytics asks no server for its settings.
 */
object FirebaseHost {
    fun start(app: Application) {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        app.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
            .putBoolean("firebase_crashlytics_collection_enabled", false).commit()
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    }
}
