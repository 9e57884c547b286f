package com.elvavia.hybridwebapp

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager
import com.elvavia.hybridwebapp.tools.BonusListBehaviour
import java.io.File
import java.net.URL

@Suppress("UNUSED")
//region - hybridWebAppSettings
/*
 * Here are all globals parameters possible for the hybrid webapp template settings.
 */
class AppSetting(){

    companion object{
        /** if true, the refresh button is available in the header toolbar.
         *  default value is false.
         */
        var ENABLE_REFRESH_BUTTON: Boolean = false

        /** if true, the easter egg button is enabled in the header bar.
         *  default value is false.
         */
        var ENABLE_EASTEREGG_BUTTON: Boolean = false

        /** if true, the app will display the Rxe theme version.
         *  default value is false.
         */
        var DISPLAY_RXE_THEME_VERSION: Boolean = false

        /** if true, the app will request the notification authorization.
         *  default value is false.
         */
        var REQUEST_NOTIF_AUTHORIZATION: Boolean = false

        /** define the behaviour when instant go to full screen from a bonusPoint
         *  when user go to bonus liste page
         *  default is value is fullGoTo.
         */
        var BONUS_LIST_BEHAVIOUR_ON_PAGE: BonusListBehaviour = BonusListBehaviour.fullGoTo

        /** define the behaviour when instant go to full screen from a bonusPoint
         *  when this point was requested in an article.
         *  default is value is fullGoTo.
         */
        var BONUS_LIST_BEHAVIOUR_IN_ARTICLE: BonusListBehaviour = BonusListBehaviour.fullGoTo

        private const val PREF_FILE = "AppSettingsPreferences"
        private const val PREF_KEY_CURRENT_VERSION = "CURRENT_VERSION"
        private const val PREF_KEY_ALREADY_REQUESTED_NOTIFICATIONS = "ALREADY_REQUESTED_NOTIFICATIONS"

        /**
         * True once the notification authorization was already requested, stored in preferences.
         * default is value is false.
         */
        var alreadyRequestedNotifications: Boolean
            get() = appContext.getSharedPreferences(PREF_FILE, MODE_PRIVATE)
            .getBoolean(PREF_KEY_ALREADY_REQUESTED_NOTIFICATIONS, false)
            set(requested) = appContext.getSharedPreferences(PREF_FILE, MODE_PRIVATE)
            .edit().putBoolean(PREF_KEY_ALREADY_REQUESTED_NOTIFICATIONS, requested).apply()

        /**
         * Version of the webapp extracted from the loaded url, stored in preferences.
         * Null while no version was extracted.
         */
        private var currentVersion : String?
            get() = appContext.getSharedPreferences(PREF_FILE, MODE_PRIVATE)
            .getString(PREF_KEY_CURRENT_VERSION, null)
            set(version) = appContext.getSharedPreferences(PREF_FILE, MODE_PRIVATE)
            .edit().putString(PREF_KEY_CURRENT_VERSION, version).apply()

        /**
         * Must be set by applySettingBundle before any preference-backed property, angularUrl or
         * distParentUrl is read, otherwise they throw.
         */
        private lateinit var appContext: Context
        internal val settingType : SettingType
            get() {
                val settings = getSetting(settingMode)
                    ?: throw RuntimeException("Setting mode was set to $settingMode, but no setting was linked to it")
                return settings.type
            }

        private val phenixVersion : Int = 1

        /** Base url of the webapp, depending on the type of the current setting. */
        internal val angularUrl: String
            get() {
                // Throws when the bundle holds no setting for the current mode.
                val setting = getSetting(settingMode)
                    ?: throw RuntimeException("Setting mode was set to $settingMode, but no setting was linked to it")
                return when(setting.type){
                    SettingType.PACKAGED -> URL("""${distParentUrl}/$distName/""").toString()
                    // Both PACKAGED and APP_BUNDLE urls start with "file", so isInternal is true
                    // for them.
                    SettingType.APP_BUNDLE -> "file:///android_asset/${setting.url}/"
                    SettingType.DEPLOYED -> setting.url
                }
            }

        /** True if the current webapp is connected to a local serveur for developing purpose, false otherwise. */
        internal val isLocal : Boolean get() {
            return angularUrl.let {
                it.contains("192.168.") || it.contains("10.0.2.2") || it.startsWith("local")
            }
        }


        internal val isInternal : Boolean get() {
            return angularUrl.startsWith("file")
        }

        /**
         * Changed only by applySettingBundle or reset.
         */
        internal var settingMode: SettingMode = SettingMode.PROD
            private set

        /** Url of the phenix server associated to the use app backend needs. */
        internal lateinit var phenixUrl: String
            private set

        /** Api key of the phenix server associated to the use app backend needs. */
        internal lateinit var apiKey: String
            private set

        /** Name of the dist folder inside the dist parent folder. */
        internal var distName: String = "dist"

        private val allDistContainerUrl : URL
            get(){
                val pm: PackageManager = appContext.packageManager
                val pi = pm.getPackageInfo(appContext.packageName, 0)

                return URL("file://${pi.applicationInfo.dataDir}/ALL_DIST")
            }

        /** Url of the folder containing the dist folder. */
        internal val distParentUrl: URL get() = URL("${allDistContainerUrl}/${appId}/${settingMode}")

        /** the parent folder of the dist folder. */
        internal val distParentFolder: File get() = File(distParentUrl.file)

        internal val distDwlUrl: String? get() {
            val mode = getSetting(settingMode)
                ?: throw RuntimeException("Setting mode was set to $settingMode, but no setting was linked to it")
            // Only PACKAGED settings yield a url here; every other type returns null.
            if(mode.type == SettingType.PACKAGED) return mode.url
            return null
        }

        /** Id of the app of the current setting. */
        internal val appId: Int get() {
            val mode = getSetting(settingMode)
                ?: throw RuntimeException("Setting mode was set to $settingMode, but no setting was linked to it")
            return mode.appId
        }

        /** Returns the setting associated to the given setting mode. */
        internal fun getSetting(mode: SettingMode): Setting?{
            return when(mode){
                SettingMode.PROD -> settingBundle.prodSetting
                SettingMode.PREPROD -> settingBundle.preprodSetting
                SettingMode.BETA -> settingBundle.betaSetting
            }
        }

        private lateinit var settingBundle : SettingBundle

        /** Initialise the [AppSetting] application settings fields
         * with a single deployed website url and its app id. */
        fun applyWebsiteUrl(appContext: Context, websiteUrl: String, appId: Int) {
            applySettingBundle(appContext, SettingBundle(Setting(websiteUrl, appId, SettingType.DEPLOYED)))
        }

        /**
         * Applys the given general settings to the inner settings of the app.
         *
         * @param appContext the context whose application context is kept.
         * @param bundle the settings
         * @param defaultSettingMode [SettingMode]to use when loading setting bundle.
         */
        fun applySettingBundle(appContext: Context, bundle: SettingBundle, defaultSettingMode: SettingMode = SettingMode.PROD) {
            // The application context is kept so this object never holds an activity alive.
            AppSetting.appContext = appContext.applicationContext
            settingBundle = bundle
            settingMode = defaultSettingMode
        }

        /** Initialise the [AppSetting] backend settings fields.*/
        fun applyPhenixSettings(phenixUrl: String, apiKey: String){
            AppSetting.phenixUrl = phenixUrl
            AppSetting.apiKey = apiKey
        }


        /** Resets the setting with the given [SettingMode].  */
        fun reset(settingMode: SettingMode){
            // Clearing the stored version stops frontUrl from using a version folder of the
            // previous mode, and the next extracted version counts as a change.
            currentVersion = null
            AppSetting.settingMode = settingMode
        }

        /** Returns the url to use as front url for the webview. */
        fun frontUrl(online: Boolean): String{
            // An appId of 0 is treated as unset.
            if(angularUrl.isEmpty() || appId == 0){
                throw RuntimeException("angular url or appId undefined !")
            }
            return when {
                isLocal -> "$angularUrl" + "?appid=$appId"
                isInternal -> "$angularUrl" + "index.html"
                !online && currentVersion != null ->
                    """$angularUrl${currentVersion}/""" + "?appid=$appId"
                else -> "$angularUrl" + "?appid=$appId"
            }
        }

        /** Returns the url of the app services with or without app id set in the path. */
        fun serviceUrl(applyAppId: Boolean = true): String {
            return if(applyAppId){
                phenixUrl + "api/v1/app/$appId/"
            }else{
                phenixUrl + "api/v1/app/"
            }
        }

        /** Checks if the given url contains another version number than the current one. */
        fun extractWebsiteVersionFromUrl(url: String): Boolean{
            val pattern = Regex("(\\d+)\\.(\\d+)\\.(\\d+)")
            // Urls outside angularUrl, or with no x.y.z part, return false and keep the stored
            // version.
            if(url.contains(angularUrl)){
                val matchResult =
                    pattern.find(url.replace(angularUrl, ""))
                matchResult?.apply {
                    val oldVersion = currentVersion
                    currentVersion = groupValues[0]
                    // Example: stored "1.3.2", url angularUrl + "1.4.0/index.html" stores "1.4.0"
                    // and returns true; the first version found after a reset also returns true.
                    return oldVersion != currentVersion // check if versions are different
                }
            }
            return false // no version changes
        }

        //endregion
    }
}
