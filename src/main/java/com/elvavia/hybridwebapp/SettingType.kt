/*
 * Kinds of setting source; the settings screen shows one icon per kind.
 */
package com.elvavia.hybridwebapp

enum class SettingType {
    DEPLOYED, PACKAGED, APP_BUNDLE
}
