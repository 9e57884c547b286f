/*
 * Holds the reader's accessibility settings as one immutable AccessibilityModel in LiveData; each
 * update method replaces it with a copy differing in a single field, so observers always receive a
 * new object.
 */
package com.elvavia.pdfreader.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.reader.AccessibilityModel
import com.pspdfkit.configuration.theming.ThemeMode

class AccessibilityViewModel : ViewModel() {

    /**
     * Starts from a default model, so the value is non-null and each copy succeeds; setting value
     * this way must happen on the main thread.
     */
    private val modelState = MutableLiveData(AccessibilityModel())
    fun model(): LiveData<AccessibilityModel> = modelState


    fun updateMode(modeType: ModeType) {
        modelState.value = model().value?.copy(modeType = modeType)
    }


    fun updateAppearance(themeMode: ThemeMode) {
        modelState.value = model().value?.copy(appearance = themeMode)
    }

    fun updateFontSize(size: Int) {
        modelState.value = model().value?.copy(fontSize = size)
    }


    fun updateFontsDys(isActive: Boolean) {
        modelState.value = model().value?.copy(fontDys = isActive)
    }

    fun onActiveTTS(bool: Boolean) {
        modelState.value = model().value?.copy(ttsIsActive = bool)
    }

}
