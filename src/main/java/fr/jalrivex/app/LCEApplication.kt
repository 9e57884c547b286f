/*
 * Application startup: the native core gets this context first, then a one-time cleanup of old
 * files runs, Firebase loggers are registered, and a bundle of three packaged settings is applied
 * in a mode read from a string resource. Each cleanup is guarded by a boolean flag in the
 * "RETROCOMPATIBILITY" shared preferences, so it runs at most once per install.
 */
package fr.jalrivex.app

import android.content.Context
import com.elvavia.adeliverycore.JNICore
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.OneSignalApplication
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingMode
import com.elvavia.hybridwebapp.SettingType.PACKAGED
import com.elvavia.hybridwebapp.analytics.FirebaseCrashLogger
import com.elvavia.hybridwebapp.analytics.FirebaseDataLogger
import com.elvavia.logger.Logger
import java.io.File
import java.net.URI

/**
 * Application Main Class
 */
class LCEApplication : OneSignalApplication("ONESIGNAL_APP_ID") {

    private val appId = 370

    /**
     * On create launch this method
     */
    override fun onCreate() {
        super.onCreate()
        // Set right after super.onCreate so the native core has a context before the rest of
        // startup runs.
        JNICore.globalContext = this

        cleanV2toV3()

        Logger.add(FirebaseCrashLogger())
        Logger.add(FirebaseDataLogger(this))

        val bundle = SettingBundle(
                Setting("https://store.example/std/v3/dist.zip", appId, PACKAGED),
                Setting("https://store-beta.example/std/v3/dist.zip", appId, PACKAGED),
                Setting("https://store-preprod.example/std/v3/dist.zip", appId, PACKAGED)
        )
        // valueOf throws IllegalArgumentException if the resource string matches no SettingMode
        // constant by exact name.
        val mode = SettingMode.valueOf(getString(R.string.defaultSettingMode))

        AppSetting.applySettingBundle(this, bundle, mode)
    }

    // Removes the jpg and dly files left by the v2 app, only once
    private fun cleanV2toV3() {
        // Stored as a file: URI with a trailing slash so it can be turned back into a File through
        // URI below; this is set on every launch, even after the cleanup has run.
        Document.documentsFolderRootPath = "file://" + filesDir.path + "/"

        val config = getSharedPreferences("RETROCOMPATIBILITY", Context.MODE_PRIVATE)
        if (!config.getBoolean("cleanV2toV3", false)) {
            Document.documentsFolderRootPath?.let {
                val dataDir = File(URI(it))
                // listFiles returns null if the path is not a readable directory, and then nothing
                // is deleted; only the top level is scanned, not subfolders.
                val files = dataDir.listFiles()
                files?.forEach { file ->
                    if (file.extension == "jpg" || file.extension == "dly") {
                        file.delete()
                    }
                }
            }
            // The flag is written whatever the delete calls returned, so the scan never repeats.
            config.edit().putBoolean("cleanV2toV3", true).apply()
        }
    }

    private fun removeOldFiles() {
        val config = getSharedPreferences("RETROCOMPATIBILITY", Context.MODE_PRIVATE)
        if (!config.getBoolean("oldFilesRemoved", false)) {
            val dataDir = File(applicationInfo.dataDir)
            deleteContent(dataDir)
            config.edit().putBoolean("oldFilesRemoved", true).apply()
        }
    }

    // Recursively deletes everything inside the folder, keeping the folder itself
    private fun deleteContent(folder: File) {
        val files = folder.listFiles()
        files?.forEach { file ->
            if (file.isDirectory) {
                // Children are emptied first because File.delete removes only empty directories.
                deleteContent(file)
            }
            file.delete()
        }
    }

}
