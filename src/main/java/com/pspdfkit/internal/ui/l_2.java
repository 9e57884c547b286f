package com.pspdfkit.internal.ui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import java.util.HashSet;

import utils.DisplayCutoutUtils;

/**
 * Turns immersive mode on the activity window on and off, and passes system bar visibility changes
 * to the host as hide or show calls.
 */
public final class l_2 implements View.OnSystemUiVisibilityChangeListener {

    public final j_2 a;
    public final Activity b;

    /**
     * True while immersive mode is requested and the activity is not in multi-window mode.
     */
    public boolean c;

    // While this set is not empty, a() leaves the system UI untouched.
    public final HashSet d = new HashSet<>();

    public l_2(final Activity b, final j_2 a) {
        this.b = b;
        this.a = a;
    }

    // Re-applies the layout flags without hiding the system bars.
    public final void b() {
        // This does nothing while immersive mode is off. Otherwise it keeps the content laid out
        // behind the bars but leaves them visible.
        if (!c) {
            return;
        }

        final int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        b.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Enables or disables immersive mode for the activity window.
     *
     * @return True if immersive mode is now enabled
     */
    public final boolean a(final boolean requestImmersive) {
        // Set the last known state.
        if (!b.isInMultiWindowMode()) {
            this.c = requestImmersive;
        } else {
            // In multi-window mode immersive is always off, whatever was requested.
            this.c = false;
        }

        if (this.c) {
            // Translucent navigation is added when the screen passes the 540 size check or the
            // cutout need not be avoided. Otherwise the flag is 0 and addFlags changes nothing.
            final int navigationFlag =
                    DisplayCutoutUtils.isScreenSizeAtLeast(b, 540) || !DisplayCutoutUtils.shouldAvoidCutout(b)
                            ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            : 0;

            // SHORT_EDGES lets the content extend into the cutout, and NEVER keeps it out.
            if (!DisplayCutoutUtils.shouldAvoidCutout(b)) {
                b.getWindow().getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                b.getWindow().getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }

            b.getWindow().addFlags(navigationFlag);

            // Lay the content out behind the system bars.
            final int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            b.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            // This is the listener only while immersive mode is on. The else branch removes it, so
            // no visibility callbacks reach the host after disabling.
            b.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        } else {
            b.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Shows the bars again and lays the content out inside them.
            b.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            b.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        return c;
    }

    // Hides the system bars again unless the host's flag prevents it.
    public final void c() {
        // a must be a y_2, or the cast throws. When its field l is set, the bars stay as they are.
        if (((y_2) a).l) {
            return;
        }

        a();
    }

    // Hides the system bars when immersive mode is enabled.
    public final void a() {
        if (!d.isEmpty()) {
            return;
        }

        d.clear();
        if (!c) {
            return;
        }

        // With non-sticky IMMERSIVE, a swipe reveals the bars and they stay until this runs again.
        // Each change reaches onSystemUiVisibilityChange.
        final int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
        b.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override public final void onSystemUiVisibilityChange(final int visibility) {
        // Only the hide-navigation bit is checked. Hidden bars hide the host UI with r(true), and
        // visible bars show it with r(false).
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            final y_2 host = (y_2) this.a;
            host.hideUserInterface();
            host.r(true);
        } else {
            final y_2 host = (y_2) this.a;
            host.showUserInterface();
            host.r(false);
        }
    }

}
