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
     * During construction rootView is this layout, so the stepper content is inflated as its own
     * children.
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
     * Bounds are inclusive; changing them does not update the buttons until size is set.
     */
    var maxValue : Int = 20
    var minValue : Int = 12

    /**
     * Current value of the stepper
     */
    var size : Int = 12 // default
            set(value) {
                // b is enabled only above minValue, c only below maxValue.
                binding.b.isEnabled = value > minValue
                binding.c.isEnabled = value < maxValue
                field = value
            }

    init {
        if (isInEditMode) {
        }
        binding.b.setOnClickListener(null)
        binding.b.setOnClickListener { onDecrementClick(it) }
        binding.c.setOnClickListener(null)
        binding.c.setOnClickListener { onIncrementClick(it) }
    }

    fun numericStepperListener(f : (Int) -> Unit) {
        sizeListener = f
    }


    private fun onDecrementClick(view: View) {
        val value = size - 1
        // Below minValue the size and listener stay untouched; the buttons are still refreshed.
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

    /**
     * Clears both click handlers and the listener so nothing fires after release.
     */
    fun release() {
        binding.b.setOnClickListener(null)
        binding.c.setOnClickListener(null)
        sizeListener = null
    }

    /**
     * Any size other than minValue or maxValue, even one out of range, enables both buttons.
     */
    fun setupStepperState() {
        if (size == minValue) {
            binding.b.isEnabled = false
            binding.c.isEnabled = true
        } else if (size == maxValue) {
            binding.c.isEnabled = false
            binding.b.isEnabled = true
        } else {
            // enable both buttons
            binding.b.isEnabled = true
            binding.c.isEnabled = true
        }
    }

}
