/*
 * Shows a bottom sheet of reading accessibility controls: theme buttons, a screen brightness
 * slider, and, in article mode only, a font size stepper, a font toggle and a text-to-speech
 * button. Each time the sheet starts, onStart reads the current state from the view model's model
 * value and from the "READER" shared preferences and then attaches listeners. User changes are
 * pushed back through the view model's update methods, while brightness is applied straight to the
 * activity window. onDestroy detaches those listeners again.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.viewmodel.AccessibilityViewModel
import com.elvavia.pdfreader.databinding.PdfreaderBottomSheetDialogFragmentBinding
import com.elvavia.pdfreader.ui.extension.changeScreenBrightness
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.pspdfkit.configuration.theming.ThemeMode

open class AccessibilityBottomSheetDialogFragment(
    val viewModel: AccessibilityViewModel
) : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView; onStart and onDestroy both dereference it, so they assume the view was
     * created.
     */
    private lateinit var binding: PdfreaderBottomSheetDialogFragmentBinding

    override fun getTheme(): Int
        = R.style.BottomSheetDialogTheme

    /**
     * The dialog is built with the style returned by getTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
        = BottomSheetDialog(requireContext(), theme)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PdfreaderBottomSheetDialogFragmentBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroy() {
        // The dialog is dismissed first, and then every listener attached in onStart is cleared
        // and the stepper's release is called, so no callback reaches the view model once the
        // fragment is destroyed.
        dialog?.dismiss()
        binding.apply {
            pdfAccessibility.brightnessBar
                .setOnSeekBarChangeListener(null)
            pdfAccessibility.themeNightButton
                .setOnClickListener(null)
            pdfAccessibility.themeDefaultButton
                .setOnClickListener(null)
            pdfreaderXmlAccessibility.ttsButton
                    .setOnClickListener(null)
            pdfreaderXmlAccessibility.fontSizeLayout.pdfreaderStepper.release()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The article-only section is shown only for ModeType.ARTICLE; a null model value also
        // hides it.
        binding.pdfreaderXmlAccessibility.root.visibility =
            when(viewModel.model().value?.modeType) {
                ModeType.ARTICLE -> View.VISIBLE
                else -> View.GONE
            }

        dialog?.let { dialog ->
            dialog.window?.apply {
                // No dimming is drawn behind the sheet, and the window background is transparent,
                // so only the sheet's own layout is visible.
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            BottomSheetBehavior
                .from(dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet))
                .apply {
                    // The sheet opens fully expanded with a zero peek height and skips the
                    // collapsed state, so it never rests half open.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    peekHeight = 0
                    skipCollapsed = true
                }
        }

        binding.apply {
            pdfAccessibility.themeDefaultButton
                .setOnClickListener { onDefaultAppearanceClick(it) }
            pdfAccessibility.themeNightButton
                .setOnClickListener { onNightAppearanceClick(it) }
        }

        // Initialisation runs only while a context is attached, and it repeats on every start,
        // which is why each init step first clears or replaces its listener.
        context?.let {
            updateAppearanceButtons()
            initBrightness()
            initFontSize(it)
            initFontDys(it)
            initTtsButton()
        }
    }

    //region initialization

    private fun updateAppearanceButtons() {
        // Each button is activated only when the stored appearance matches its theme, so a null
        // model leaves both buttons inactive.
        binding.pdfAccessibility.themeDefaultButton
            .isActivated = viewModel.model().value?.appearance == ThemeMode.DEFAULT
        binding.pdfAccessibility.themeNightButton
            .isActivated = viewModel.model().value?.appearance == ThemeMode.NIGHT
    }

    private fun initFontSize(
        safeContext: Context
    ) = with(binding.pdfreaderXmlAccessibility.fontSizeLayout) {
        // The stored size, defaulting to 12, is assigned before setupStepperState so that the
        // stepper's state reflects it; later changes go only to the view model.
        pdfreaderStepper.size =
            safeContext.getSharedPreferences("READER", Context.MODE_PRIVATE)
                .getInt("FONT_SIZE", 12)
        pdfreaderStepper.setupStepperState()
        pdfreaderStepper.numericStepperListener {
            viewModel.updateFontSize(it)
        }
    }

    private fun initFontDys(
        safeContext: Context
    ) = with(binding.pdfreaderXmlAccessibility.fontDysLayout) {
        // The toggle starts from the stored "XML_FONT_DYS" flag, default false, and each click
        // sends the toggle's current checked state to the view model.
        fontDysToggle.setChecked(
            safeContext.getSharedPreferences("READER", Context.MODE_PRIVATE)
                .getBoolean("XML_FONT_DYS", false)
        )
        fontDysToggle.setOnClickListener(null)
        fontDysToggle.setOnClickListener { onFontsDysClick(it) }
    }

    private fun initTtsButton() = with(binding.pdfreaderXmlAccessibility.ttsButton) {
        setOnClickListener(null)
        // The button state comes from the model's TTS flag and is treated as inactive when the
        // model is null.
        refreshBtnTTS(viewModel.model().value?.ttsIsActive ?: false)
        setOnClickListener { onTtsClick(it) }
    }
    //endregion

    //region clickListener

    fun refreshBtnTTS(isActive: Boolean) {
        binding.pdfreaderXmlAccessibility.ttsButton
            .apply {
                isActivated = isActive
                updateTtsButtonTint()
            }
    }

    private fun onFontsDysClick(view: View) {
        viewModel.updateFontsDys(
            binding.pdfreaderXmlAccessibility.fontDysLayout.fontDysToggle.isChecked
        )
    }

    private fun onTtsClick(view: View) {
        // The activated flag is toggled locally, and the new value is what gets sent to the view
        // model and used for the tint.
        view.isActivated = !view.isActivated
        viewModel.onActiveTTS(view.isActivated)
        updateTtsButtonTint()
    }

    private fun onDefaultAppearanceClick(view: View) {
        // The view model is updated first, and then both buttons are set directly so that exactly
        // one stays activated, without rereading the model.
        viewModel.updateAppearance(ThemeMode.DEFAULT)
        view.isActivated = true
        binding.pdfAccessibility.themeNightButton
            .isActivated = false
    }

    private fun onNightAppearanceClick(view: View) {
        viewModel.updateAppearance(ThemeMode.NIGHT)
        view.isActivated = true
        binding.pdfAccessibility.themeDefaultButton
            .isActivated = false
    }
    //endregion

    //region ui
    private fun updateTtsButtonTint() = with(binding.pdfreaderXmlAccessibility.ttsButton) {
        // The fragment's resources are used, because inside this with block a plain `resources`
        // would refer to the button.
        val fragmentResources = this@AccessibilityBottomSheetDialogFragment.resources
        // Activation takes priority over enabled state, so a button that is both activated and
        // disabled still gets the segment bar tint.
        val  color = when {
            isActivated -> {
                fragmentResources.colorFromResource(R.color.pdfreader_segmentbar_tint)
            }
            !isEnabled -> {
                fragmentResources.colorFromResource(R.color.pdfreader_disable_gray)
            }
            else -> {
                fragmentResources.colorFromResource(R.color.pdfreader_colorAccent)
            }
        }
        backgroundTintList = ColorStateList.valueOf(color)
    }
    //endregion

    //region brightness

    private fun setScreenBrightness(value: Int) {
        // Progress is scaled to a window brightness fraction, so a progress of 45 becomes 0.45.
        val d = value.toFloat() / 100

        activity?.window?.let { it.changeScreenBrightness(d) }
    }

    private fun initBrightness() {
        activity?.window?.attributes?.let { windowAttribute ->
            var brightness = windowAttribute.screenBrightness
            // -1 means no brightness override, shown as full brightness
            if (brightness == -1f) {
                brightness = 1f
            }
            // Progress is set before the listener is attached, so the initial value does not write
            // brightness back to the window; for example, a brightness of 0.6 shows as 60.
            binding.pdfAccessibility.brightnessBar.progress = (brightness * 100).toInt()
        }

        // The old listener is removed before the new one is attached, so repeated starts leave
        // exactly one listener.
        binding.pdfAccessibility.brightnessBar.setOnSeekBarChangeListener(null)
        binding.pdfAccessibility.brightnessBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Every progress change, whether from the user or from code, updates the window
            // brightness immediately.
            override fun onProgressChanged(seekbar: SeekBar?, i: Int, b: Boolean)
                    = setScreenBrightness(i)

            override fun onStartTrackingTouch(seekbar: SeekBar?) {}

            override fun onStopTrackingTouch(seekbar: SeekBar?) {
                // The final position is applied once more when dragging stops.
                seekbar?.let { setScreenBrightness(it.progress) }
            }
        })
    }

    //endregion
}
