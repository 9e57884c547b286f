/*
 * Holds one webapp target: its url, its app id, and how its content is served.
 */
package com.elvavia.hybridwebapp

/**
 * AppSetting reads url by type: a full address for DEPLOYED, an asset folder for APP_BUNDLE, or a
 * download source for PACKAGED.
 */
data class Setting(val url:String, val appId: Int, val type: SettingType)
