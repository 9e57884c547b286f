/*
 * Groups the required production setting with optional beta and preprod settings.
 */
package com.elvavia.hybridwebapp

data class SettingBundle(val prodSetting: Setting, val betaSetting: Setting? = null, val preprodSetting: Setting? = null)
