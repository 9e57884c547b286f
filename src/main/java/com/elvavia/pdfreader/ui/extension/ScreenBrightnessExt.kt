package com.elvavia.pdfreader.ui.extension

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.Window

// Returns the current screen brightness, mapped through BrightnessLookup.
fun currentScreenBrightness(context: Context): Int =
    BrightnessLookup.lookup(context.readSystemBrightness(), true)

// Reads the raw system brightness setting; negative values are clamped to 0.
private fun Context.readSystemBrightness(): Int {
    // This getInt overload has no default and throws Settings.SettingNotFoundException when the
    // setting is absent.
    val brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    getMaxBrightness(this, 255)
    return when {
        brightness < 0 -> 0
        else -> brightness
    }
}

// Reads the hidden PowerManager.BRIGHTNESS_ON field by reflection, falling back to defaultMax.
fun getMaxBrightness(context: Context, defaultMax: Int): Int {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    var myPowerManagerClass: Class<*> = powerManager::class.java

    // declaredFields covers only the runtime class, not its superclasses; no match yields
    // defaultMax.
    return myPowerManagerClass.declaredFields.firstOrNull { it.name == "BRIGHTNESS_ON" }?.let {
        // Required before reading a non-public field; otherwise getInt throws
        // IllegalAccessException.
        it.isAccessible = true

        try {
            return@let it.getInt(powerManager)
        } catch (ignored: IllegalAccessException) {

        }
        defaultMax
    } ?: defaultMax

}

// Sets this window's brightness, from 0 to 1.
fun Window.changeScreenBrightness(value: Float) {
    attributes = attributes.apply { screenBrightness = value }
}
