/*
 * Drives the window's translucent-navigation flag and the decor view's system UI flags through the
 * objects under test in a Robolectric activity, and checks that a plain toolbar view follows the
 * bars' visibility and that the decor flags stay untouched in the cases the test sets up.
 */
package com.pspdfkit.internal.ui

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImmersiveModeTest {

    @Test
    fun immersiveModeHidesTheBarsWithTheHostUiAndTurnsOff() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        val toolbar = View(activity)
        val host = y_2(toolbar)
        val immersive = l_2(activity, host)

        assertTrue(immersive.a(true))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0)
        immersive.c()
        // Masking with the three hide flags checks that all of them are set while ignoring any
        // other bits on the decor view; with a plain compare, an extra flag would fail the test.
        val hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        assertEquals(hidden, decor.systemUiVisibility and hidden)

        // The bars hidden hide the host's own UI; shown again, they show it.
        immersive.onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        assertEquals(View.GONE, toolbar.visibility)
        // A visibility of 0 carries no hide flag, so the bars count as shown again.
        immersive.onSystemUiVisibilityChange(0)
        assertEquals(View.VISIBLE, toolbar.visibility)

        // While the host holds its flag, the bars are left as they are.
        decor.systemUiVisibility = 0
        host.l = true
        immersive.c()
        // The decor flags were cleared to 0 just before, so 0 here shows they were left as they
        // were.
        assertEquals(0, decor.systemUiVisibility)

        assertFalse(immersive.a(false))
        // The bit compared to 0 checks that the translucent-navigation flag was removed from the
        // window attributes.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION == 0)
        host.l = false
        immersive.c()
        assertEquals(0, decor.systemUiVisibility)
    }
}
