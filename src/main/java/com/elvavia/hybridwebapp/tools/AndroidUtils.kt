/*
 * Static helpers for views and connectivity: a dp-to-pixel converter, a network check and a fade
 * animation that ends on a chosen visibility. They keep no state and use only the Context or View
 * passed in.
 */
package com.elvavia.hybridwebapp.tools

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.net.ConnectivityManager
import android.view.View

import javax.inject.Singleton

import kotlin.math.ceil

@Singleton
class AndroidUtils {
    companion object {
        fun dp(context: Context, value: Float): Int {
            val density = context.resources.displayMetrics.density
            return if (value == 0f) {
                0
            } else {
                // Rounds up, so a small nonzero size never becomes zero pixels: 1.5 dp at density
                // 2.0 gives 3, and 0.3 dp at density 1.0 gives 1.
                ceil(density * value).toInt()
            }
        }

        fun isInternetAvailable(context: Context): Boolean {
            return try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val activeNetwork = connectivityManager.activeNetworkInfo
                // An active network is enough; the mobile and wifi checks below run only when it
                // is missing or down.
                if (activeNetwork != null && (activeNetwork.isConnectedOrConnecting || activeNetwork.isAvailable)) {
                    return true
                }

                val mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (mobileInfo != null && mobileInfo.isConnectedOrConnecting) {
                    return true
                }

                val wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                return wifiInfo != null && wifiInfo.isConnectedOrConnecting
            } catch (e: Exception) {
                // A failure to query the service counts as connected.
                true
            }
        }

        // display an animation for a view from an initial display mode to a final display mode (VISIBLE, GONE or INVISIBLE)
        // visible state set the view alpha from 0 to toAlpha
        // invisible and gone state set the view alpha from toAlpha to 0
        fun animateView(view: View, toVisibility: Int, toAlpha: Float, duration: Int) {
            val show = toVisibility == View.VISIBLE
            if (show) {
                view.alpha = 0f
            }
            // The view is made visible first, so a fade-out can be seen too; the requested
            // visibility is set only when the animation ends.
            view.visibility = View.VISIBLE
            view.animate().setDuration(duration.toLong()).alpha(if (show) toAlpha else 0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = toVisibility
                    }
                })
        }
    }
}
