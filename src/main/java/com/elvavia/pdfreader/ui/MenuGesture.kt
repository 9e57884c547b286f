/*
 * Turns raw touch gestures into menu actions. A fling that is mostly horizontal triggers
 * horizontalSwipe. A long, fast vertical fling triggers verticalSwipe. A confirmed single tap
 * toggles the menu. These actions come from the supplied MenuAction through interface delegation.
 * onDown returns true so the detector keeps tracking the gesture and can report flings and taps at
 * all.
 */
package com.elvavia.pdfreader.ui

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import com.elvavia.pdfreader.ui.delegate.MenuAction
import kotlin.math.abs

internal class MenuGesture(private val menuAction: MenuAction) :

    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener,
    MenuAction by menuAction {

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = true

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = false


    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        if (e1 == null) return false // not sure it's possible
        val diffY = e1.y - e2.y

        // Horizontal wins when the x distance is larger than the y distance. For example, dx 150
        // and dy 80 is a horizontal swipe.
        if (abs(e1.x - e2.x) > abs(diffY)) {
            // Both swipe actions receive the point where the gesture started (e1), not where it
            // ended.
            horizontalSwipe(PointF(e1.x, e1.y))
        } else if (abs(diffY) > 100 && abs(velocityY) > 100) {
            verticalSwipe(PointF(e1.x, e1.y))
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {}

    //
    // DOUBLE TAP
    //
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        toggleMenu(true, 200L) // 200 ms delay
        return true
    }

    /**
     * Double taps are not consumed here. A single tap is confirmed only after the double-tap
     * timeout has passed.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean = false

    override fun onDoubleTapEvent(e: MotionEvent): Boolean = false
}
