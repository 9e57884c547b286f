package com.elvavia.pdfreader.ui.extension

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

/**
 * The colour of a colour resource, read without a theme. Called as resources.colorFromResource(id)
 * or colorFromResource(resources, id).
 */
val colorFromResource: Resources.(Int) -> Int = { id -> ResourcesCompat.getColor(this, id, null) }

/**
 * Maps brightness between the system setting (0..255) and a percentage (0..100): fromSystem true
 * gives the percentage, false the setting.
 */
object BrightnessLookup {
    fun lookup(value: Int, fromSystem: Boolean): Int =
        if (fromSystem) value.coerceIn(0, 255) * 100 / 255 else value.coerceIn(0, 100) * 255 / 100
}
