package com.elvavia.pdfreader.ui.delegate

import android.graphics.PointF
import androidx.core.view.GestureDetectorCompat
import com.pspdfkit.ui.settings.SettingsModePicker

/**
 * The reader's bars and menus: their visibility, the gestures that toggle or hide them, the
 * segment control and bottom bar set-up, and the PDF settings listener. toggleMenu flips the bars
 * after delay milliseconds.
 */
interface MenuAction {
    var gestureDetectorCompat: GestureDetectorCompat?
    var configurationInterface: SettingsModePicker.OnModeChangedListener?
    var barMenuVisibility: Boolean
    fun destroyMenu()
    fun restoreStatusBarStyle()
    fun verticalSwipe(point: PointF)
    fun horizontalSwipe(point: PointF)
    fun toggleMenu(animated: Boolean, delay: Long = 0L)
    fun setSegmentControl()
    fun setBottomBar()
}
