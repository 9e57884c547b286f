/*
 * Provides a custom view whose minus and plus buttons step an integer size between minValue and
 * maxValue, which are 12 and 20 by default. Each click computes the next value, assigns it only
 * when it is in range, notifies sizeListener, and then refreshes which buttons are enabled. Both
 * the size setter and setupStepperState toggle the buttons, and release drops the click handlers
 * and the listener.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.databinding.PdfreaderStepperBinding

class Stepper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * At construction rootView is this view itself, so the inflated layout's children attach
     * directly to the stepper.
     */
    private val binding: PdfreaderStepperBinding = PdfreaderStepperBinding.bind(
        View.inflate(
            context,
            R.layout.pdfreader_stepper,
            rootView as ViewGroup
        )
    )
    var sizeListener : ((Int) -> Unit)? = null
    /**
     * Changing minValue or maxValue does not update the buttons until size is set or
     * setupStepperState runs.
     */
    var maxValue : Int = 20
    var minValue : Int = 12

    /**
     * Current value of the stepper
     */
    var size : Int = 12 // default
            set(value) {
                // aMinus is enabled only above minValue, aPlus only below maxValue.
                binding.aMinus.isEnabled = value > minValue
                binding.aPlus.isEnabled = value < maxValue
                field = value
            }

    init {
        if (isInEditMode) {
        }
        binding.aMinus.setOnClickListener(null)
        binding.aMinus.setOnClickListener { onDecrementClick(it) }
        binding.aPlus.setOnClickListener(null)
        binding.aPlus.setOnClickListener { onIncrementClick(it) }
    }

    fun numericStepperListener(f : (Int) -> Unit) {
        sizeListener = f
    }


    private fun onDecrementClick(view: View) {
        // From 13 the value becomes 12, which equals minValue, so it is applied and minus then
        // disables; from 12, the value 11 is rejected and size stays.
        val value = size - 1
        if (value >= minValue) {
            size = value
            sizeListener?.invoke(size)
        }
        setupStepperState()
    }

    private fun onIncrementClick(view: View) {
        val value = size + 1
        if (value <= maxValue) {
            size = value
            sizeListener?.invoke(size)
        }
        setupStepperState()
    }

    fun release() {
        binding.aMinus.setOnClickListener(null)
        binding.aPlus.setOnClickListener(null)
        sizeListener = null
    }

    fun setupStepperState() {
        if (size == minValue) {
            binding.aMinus.isEnabled = false
            binding.aPlus.isEnabled = true
        } else if (size == maxValue) {
            binding.aPlus.isEnabled = false
            binding.aMinus.isEnabled = true
        } else {
            // enable both buttons
            binding.aMinus.isEnabled = true
            binding.aPlus.isEnabled = true
        }
    }

}
