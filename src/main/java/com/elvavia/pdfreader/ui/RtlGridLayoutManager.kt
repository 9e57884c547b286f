/*
 * Lays out a grid whose right-to-left ordering follows the given direction, not the view's own.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager

internal class RtlGridLayoutManager (private val context : Context, private val spanCount : Int, private val direction : Int) : GridLayoutManager(context,spanCount) {

    override fun isLayoutRTL() : Boolean {
        // Any value other than RTL, such as LTR or inherit, gives left-to-right order.
        return direction == View.LAYOUT_DIRECTION_RTL
    }
}
