/*
 * Shows a blurred overlay during screen transitions. applyTransitionBlur takes a supplied bitmap
 * or a capture of the view, passes it through blur, shows the result in the activity's blur
 * ImageView and then fades it out before running an optional callback. blur creates and releases
 * its own RenderScript context on each call, so it can also be used on its own.
 */
package com.elvavia.pdfreader.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.elvavia.pdfreader.R
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object BlurBuilder {
    /**
     * The bitmap is sized to the whole display, not to the view, so a view smaller than the screen
     * leaves the rest of the capture transparent.
     */
    private fun captureView(v: View): Bitmap? {
        val dm = v.context.resources.displayMetrics
        val bitmap: Bitmap = Bitmap.createBitmap(
            dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        v.draw(canvas)

        return bitmap
    }

    fun applyTransitionBlur(context: Activity, view: View, bitmap: Bitmap? = null, action: (() -> Unit)? = null) {
        val imageView = context.findViewById<ImageView>(R.id.blur)
        val bmp = bitmap ?: captureView(view)
        if (bmp != null) {
            imageView.setImageBitmap(blur(context, bmp))
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        }

        // The overlay stays opaque for 500 ms and then fades over another 500 ms, so action runs
        // about one second after the call.
        GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            val animator = imageView.animate()
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 500
            animator.alpha(0f)
            animator.setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Clearing the listener stops it firing on later animations, because animate()
                    // returns the same animator for this view each time.
                    animator.setListener(null)
                        action?.invoke()
                    }
                }
            )
            animator.start()
        }
    }

    fun blur(context: Context?, image: Bitmap): Bitmap {
        // A scale of 1 keeps the size, so a 1080x1920 input stays 1080x1920, and 25 is the largest
        // radius ScriptIntrinsicBlur accepts.
        val BITMAP_SCALE = 1f
        val BLUR_RADIUS = 25.0f

        val width = (image.width * BITMAP_SCALE).roundToInt()
        val height = (image.height * BITMAP_SCALE).roundToInt()

        val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(BLUR_RADIUS)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        // The blur is written into the output allocation, copied back into outputBitmap, and only
        // then are the RenderScript objects released.
        tmpOut.copyTo(outputBitmap)
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()

        return outputBitmap
    }
}
