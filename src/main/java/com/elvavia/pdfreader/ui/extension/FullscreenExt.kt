/*
 * Helpers for edge-to-edge layout that show or hide the system bars and resize the toolbar
 * containers so content starts below the top inset. Insets reach callers through a listener that
 * delays each delivery by 100 ms on the main thread and returns the insets unconsumed.
 * resizeTopBar and resizeShadowBar each look up the toolbar and a container in the given view, and
 * change nothing when either one is missing.
 */
package com.elvavia.pdfreader.ui.extension

import android.graphics.Insets
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvavia.pdfreader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Hands the insets to the closure on the main thread after a 100 ms delay.
private fun dispatchInsets(closure: (WindowInsets) -> Unit, v: View, windowInsets: WindowInsets) =
    windowInsets.apply {
        // GlobalScope ties the delayed call to no view or activity, so it is not cancelled with
        // them; apply returns the original insets, which the listener passes back unchanged.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            closure(windowInsets)
        }
    }


@RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
fun setUISystemBarStyle(show: Boolean, window: Window) {
    // Drawing behind the bars is turned on before their visibility changes.
    window.setDecorFitsSystemWindows(false)
    window.insetsController?.let {
        if (show) {
            it.show(WindowInsets.Type.systemBars())
        } else {
            it.hide(WindowInsets.Type.systemBars())
        }
        // Hidden bars can reappear briefly with a swipe from the screen edge.
        it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun justHideStatusBar(window: Window) {
    window.insetsController?.let {
        // Both status and navigation bars are hidden, and the bar behaviour is left as it was.
        it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun setUpWindowInsetsListener(rootView: View, closure: (windowInsets: WindowInsets) -> Unit) {
    rootView.setOnApplyWindowInsetsListener { v, windowInsets ->
        dispatchInsets(closure, v, windowInsets)
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun newInsets(insets: WindowInsets): Insets =
    insets.getInsets(WindowInsets.Type.systemBars())

/**
 * Top and bottom margins are always reset to 0.
 */
fun setMargins(insets: Insets, params: ConstraintLayout.LayoutParams): ConstraintLayout.LayoutParams {
    // Only the side insets are kept; for example, insets of left 40, top 80, right 0 and bottom 48
    // give margins of 40, 0, 0, 0.
    params.setMargins(insets.left, 0, insets.right, 0)
    return params
}

@RequiresApi(Build.VERSION_CODES.R)
fun resizeTopBar(view: View, insets: WindowInsets) {
    val toolbar =
        view.findViewById<Toolbar>(R.id.pdfreader_tool_bar) ?: return
    val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
    val barInsets = newInsets(insets)
    val topContainer = view.findViewById<ConstraintLayout>(R.id.top_container) ?: return
    val segmentControlContainer = view.findViewById<ConstraintLayout>(R.id.segmentControlContainer)
    // For example, a top inset of 80, a toolbar height of 56 and a segment container 48 high give
    // 184; without that container the height is 136.
    topContainer.layoutParams.height =
        barInsets.top + toolbar.layoutParams.height + (segmentControlContainer?.height ?: 0)
    toolbar.setLayoutParams(setMargins(barInsets, params))
}

@RequiresApi(Build.VERSION_CODES.R)
fun resizeShadowBar(view: View, insets: WindowInsets) {
    val toolbar = view.findViewById<Toolbar>(R.id.pdfreader_tool_bar) ?: return
    val barInsets = newInsets(insets)
    val splitviewToolbar =
        view.findViewById<ConstraintLayout>(R.id.pdfreader_splitview_toolbar) ?: return
    // This is the same sum as the top bar without the segment container, so an inset of 80 plus a
    // toolbar of 56 gives 136.
    splitviewToolbar.layoutParams.height =
        barInsets.top + toolbar.layoutParams.height
}
