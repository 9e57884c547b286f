/*
 * Shows a full-screen loading screen with two rotating spinners, then closes itself after a fixed
 * delay with a fade-out. onCreate inflates the layout, lets it extend into the display cutout,
 * hides the status bar and starts both rotation animations. onStart schedules the timed close on
 * the main thread. Back presses are ignored.
 */
package com.elvavia.pdfreader.ui

import android.os.Bundle
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.databinding.PdfreaderActivityLoadingReaderBinding
import com.elvavia.pdfreader.ui.extension.justHideStatusBar
import com.elvavia.pdfreader.ui.extension.overridePendingTransitionCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingReaderActivity : AppCompatActivity () {

    private lateinit var binding: PdfreaderActivityLoadingReaderBinding
    val twoThousand = 2_000L
    val fivehundred = 500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfreaderActivityLoadingReaderBinding.inflate(this.layoutInflater)
        val view = binding.root
        setContentView(view)

        // Lets the content draw into the cutout on the short edges, so the full-screen layout has
        // no black band.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        justHideStatusBar(window)

        binding.firstSpinner.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.pdfreader_rotate_indefinitely))

        binding.secondSpinner.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.pdfreader_rotate_indefinitely2))
    }

    override fun onStart() {
        super.onStart()

        // GlobalScope is not tied to this activity's lifecycle. onStart runs every time the screen
        // becomes visible again, so each start schedules another close.
        GlobalScope.launch(Dispatchers.Main) {
            // 2000 + 500 gives a wait of 2500 ms before closing.
            delay(twoThousand+fivehundred)
            // The fade-out exit animation is set before finishAfterTransition, so the close uses
            // it.
            overridePendingTransitionCompat(this@LoadingReaderActivity,
                R.anim.pdfreader_no_animation, R.anim.pdfreader_fade_out)
            finishAfterTransition()
        }
    }

    override fun onBackPressed() {
        // back press is disabled on this screen
    }
}
