/*
 * Builds FrameLayout and LinearLayout layout params for code-built views. Every width and height
 * passes through getSize, where negative values such as MATCH_PARENT (-1) and WRAP_CONTENT (-2)
 * pass through unchanged and others are converted from dp with AndroidUtils.dp. Margins are always
 * converted with AndroidUtils.dp. Int overloads widen their values to Float before conversion.
 */
package com.elvavia.hybridwebapp.tools

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Builds FrameLayout and LinearLayout params, converting non-negative sizes and margins from dp to pixels.
 */
@Suppress("unused", "SameParameterValue")
class LayoutHelper {
    companion object {
        /**
         * Equal to the platform ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT values, so
         * they can be passed as sizes.
         */
        const val MATCH_PARENT: Int = -1
        const val WRAP_CONTENT: Int = -2

        /**
         * Example: -1f stays -1 (MATCH_PARENT); 0f and 48f go through AndroidUtils.dp; -3.7f is
         * truncated to -3 and passed as a raw value.
         */
        private fun getSize(context: Context, size: Float):  Int {
            return if (size < 0) {
                size.toInt()
            } else {
                AndroidUtils.dp(context = context, value = size)
            }
        }

        /**
         * Gravity is passed straight to the FrameLayout constructor.
         */
        fun createFrame(context: Context, width: Float, height: Float, gravity: Int): FrameLayout.LayoutParams {
            return FrameLayout.LayoutParams(getSize(context, width), getSize(context, height), gravity)
        }

        /**
         * Width is an Int and height a Float; margins skip the sentinel check, so a negative
         * margin still goes through AndroidUtils.dp.
         */
        fun createFrame(
            context: Context,
            width: Int,
            height: Float,
            gravity: Int,
            leftMargin: Float,
            topMargin: Float,
            rightMargin: Float,
            bottomMargin: Float
        ): FrameLayout.LayoutParams {
            val layoutParams =
                FrameLayout.LayoutParams(getSize(context, width.toFloat()), getSize(context, height), gravity)
            layoutParams.setMargins(
                AndroidUtils.dp(context, leftMargin),
                AndroidUtils.dp(context, topMargin),
                AndroidUtils.dp(context, rightMargin),
                AndroidUtils.dp(context, bottomMargin)
            )
            return layoutParams
        }

        fun createLinear(
            context: Context,
            width: Int,
            height: Int,
            gravity: Int,
            leftMargin: Int,
            topMargin: Int,
            rightMargin: Int,
            bottomMargin: Int
        ): LinearLayout.LayoutParams {
            // LinearLayout.LayoutParams takes no gravity in this constructor, so gravity is set as
            // a field afterwards.
            val layoutParams =
                LinearLayout.LayoutParams(
                    getSize(context, width.toFloat()),
                    getSize(context, height.toFloat())
                )
            layoutParams.setMargins(
                AndroidUtils.dp(context, leftMargin.toFloat()),
                AndroidUtils.dp(context, topMargin.toFloat()),
                AndroidUtils.dp(context, rightMargin.toFloat()),
                AndroidUtils.dp(context, bottomMargin.toFloat())
            )
            layoutParams.gravity = gravity
            return layoutParams
        }

        fun createLinear(
            context: Context,
            width: Int,
            height: Int,
            weight: Float,
            gravity: Int,
            leftMargin: Int,
            topMargin: Int,
            rightMargin: Int,
            bottomMargin: Int
        ): LinearLayout.LayoutParams {
            // Weight is the third constructor argument and is not converted.
            val layoutParams = LinearLayout.LayoutParams(getSize(context, width.toFloat()), getSize(context, height.toFloat()), weight)
            layoutParams.setMargins(
                AndroidUtils.dp(context, leftMargin.toFloat()),
                AndroidUtils.dp(context, topMargin.toFloat()),
                AndroidUtils.dp(context, rightMargin.toFloat()),
                AndroidUtils.dp(context, bottomMargin.toFloat())
            )
            layoutParams.gravity = gravity
            return layoutParams
        }

        /**
         * No margins or gravity: only the two sizes are set.
         */
        fun createLinear(context: Context, width: Int, height: Int): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(getSize(context, width.toFloat()), getSize(context, height.toFloat()))
        }

        fun createLinear(context: Context, width: Int, height: Int, gravity: Int): LinearLayout.LayoutParams {
            val layoutParams = LinearLayout.LayoutParams(getSize(context, width.toFloat()), getSize(context, height.toFloat()))
            layoutParams.gravity = gravity
            return layoutParams
        }

        /**
         * Same as the weighted overload above but without margins.
         */
        fun createLinear(context: Context, width: Int, height: Int, weight: Float, gravity: Int): LinearLayout.LayoutParams {
            val layoutParams = LinearLayout.LayoutParams(getSize(context, width.toFloat()), getSize(
                context, height.toFloat()), weight)
            layoutParams.gravity = gravity
            return layoutParams
        }
    }
}
