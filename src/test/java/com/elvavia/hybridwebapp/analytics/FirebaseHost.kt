package com.elvavia.hybridwebapp.analytics

import android.Manifest
import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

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

    /**
     * Waits up to 10 s for the text in a file Crashlytics keeps for its open session ("keys",
     * "userlog"), and tells whether it came.
     */
    fun crashlyticsFileHas(app: Application, name: String, text: String): Boolean {
        repeat(100) {
            val found = app.filesDir.walkTopDown().any { it.isFile && it.name == name && readText(it).contains(text) }
            if (found) return true
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        return false
    }

    private fun readText(file: File) = String(file.readBytes(), Charsets.UTF_8)
}
