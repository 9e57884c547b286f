/*
 * Names the three environments a setting can be chosen for.
 */
package com.elvavia.hybridwebapp

enum class SettingMode {
    PROD, BETA, PREPROD
}
