/*
 * A RecyclerView whose adapter must be an RxeAdapter, because the cast fails otherwise. It lets a
 * page's web view scroll first and intercepts the gesture only after the adapter's canSwipe shows
 * the web view is clamped. bypassWebviewGesture is shared by all instances and, when set, restores
 * default interception.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class PagerRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    companion object {
        internal var bypassWebviewGesture = false
    }

    internal inner class ScrollDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Returns true once the page's web view is clamped at its horizontal edge, and
            // onInterceptTouchEvent then takes the gesture; until then the web view scrolls.
            return (adapter as RxeAdapter).canSwipe
        }
    }

    private val gestureDetector: GestureDetector = GestureDetector(context, ScrollDetector())

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return if (bypassWebviewGesture) {
            super.onInterceptTouchEvent(e)
        } else {
            // Each new touch resets the flag, so a clamp left over from an earlier gesture cannot
            // start a swipe.
            if (e.action == MotionEvent.ACTION_DOWN) {
                (adapter as RxeAdapter).canSwipe = false
            }

            // The detector sees the event first; if it does not claim the gesture, the
            // RecyclerView's own interception decides.
            gestureDetector.onTouchEvent(e) || super.onInterceptTouchEvent(e)
        }
    }
}
