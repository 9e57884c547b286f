package com.elvavia.pdfreader.ui

import androidx.recyclerview.widget.GridLayoutManager
import java.lang.ref.WeakReference

internal fun createGridLayoutManager(
    context: WeakReference<SplitViewActivity>,
    nbRow: Int,
    direction: Int
): GridLayoutManager {
    // Throws if the activity is already gone; only the application context is passed on.
    val lo: GridLayoutManager = RtlGridLayoutManager(context.get()!!.applicationContext, nbRow, direction)
    return lo
}
