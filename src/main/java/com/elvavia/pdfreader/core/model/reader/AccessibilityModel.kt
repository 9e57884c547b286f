/*
 * Mutable accessibility settings; defaults are PDF mode, default theme, font size 12, with fontDys
 * and ttsIsActive off.
 */
package com.elvavia.pdfreader.core.model.reader

import com.elvavia.pdfreader.core.ModeType
import com.pspdfkit.configuration.theming.ThemeMode

data class AccessibilityModel(
    var modeType: ModeType = ModeType.PDF,
    var appearance: ThemeMode = ThemeMode.DEFAULT,
    var fontSize: Int = 12,
    var fontDys: Boolean = false,
    var ttsIsActive: Boolean = false
)
