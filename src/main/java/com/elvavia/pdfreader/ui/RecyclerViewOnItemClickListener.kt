/*
 * Detects taps on RecyclerView items and forwards the tapped adapter position to a listener. Each
 * intercepted touch event is fed to a GestureDetector that uses this object as its callback. When
 * the detector reports a tap on ACTION_UP over a child view, onItemClick passes that child's
 * position to the listener captured at construction. After release clears the weak references and
 * drops the detector, touches are no longer handled.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

internal class RecyclerViewOnItemClickListener(
    private val contextRef: WeakReference<Context>,
    private val listenerRef: WeakReference<OnItemListener>
) :
    GestureDetector.SimpleOnGestureListener(),
    RecyclerView.OnItemTouchListener, OnItemListener {

    /**
     * Takes a strong reference at construction. It throws if the weak referent is already gone.
     */
    private val listener: OnItemListener = listenerRef.get()!!

    private var gestureDetector: GestureDetector? = GestureDetector(contextRef.get(), this)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return handleTouch(rv, e)
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onSingleTapUp(event: MotionEvent): Boolean = true

    override fun onDoubleTap(event: MotionEvent): Boolean = true

    private fun handleTouch(rv: RecyclerView, e: MotionEvent): Boolean {
        return gestureDetector?.let {
            val childView = rv.findChildViewUnder(e.x, e.y)
            // onSingleTapUp returns true, so the detector's onTouchEvent returns true for a tap's
            // up event. That makes this condition hold for taps but not for drags.
            if (childView != null && it.onTouchEvent(e) && e.action == MotionEvent.ACTION_UP) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                // whose position is unknown. That value is forwarded unchanged.
                this.onItemClick(rv.getChildAdapterPosition(childView))
                // Returning true intercepts the event, so later events go to the empty
                // onTouchEvent instead of the child views.
                true
            } else {
                false
            }
        } ?: false
    }

    override fun onItemClick(position: Int) = listener.onItemClick(position)

    /**
     * After this call the detector is null, so handleTouch returns false for every event.
     */
    fun release() {
        contextRef.clear()
        listenerRef.clear()
        gestureDetector = null
    }
}
