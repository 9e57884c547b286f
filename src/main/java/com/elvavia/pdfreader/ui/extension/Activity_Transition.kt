/*
 * Chooses between the two platform APIs for overriding an activity's opening transition, depending
 * on the running API level.
 */
package com.elvavia.pdfreader.ui.extension

import android.app.Activity
import android.graphics.Color
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.overridePendingTransitionCompat(animIn: Int, animOut: Int) {
    // From API 34 the transition is registered for opening with a transparent background; older
    // releases use the deprecated per-call override.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_OPEN, animIn, animOut, Color.TRANSPARENT
        )
    } else {
        overridePendingTransition(animIn, animOut)
    }
}

/**
 * The JVM name keeps this plain function from clashing with the extension above, which compiles to
 * the same parameters.
 */
@JvmName("overridePendingTransitionCompatOf")
fun overridePendingTransitionCompat(activity: AppCompatActivity, animIn: Int, animOut: Int) =
    activity.overridePendingTransitionCompat(animIn, animOut)
