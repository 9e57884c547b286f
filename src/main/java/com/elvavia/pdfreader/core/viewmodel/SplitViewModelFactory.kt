package com.elvavia.pdfreader.core.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elvavia.pdfreader.core.model.reader.ReaderModel

/**
 * Builds the split view's model on the reader's own model.
 */
class SplitViewModelFactory(private val model: ReaderModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SplitViewViewModel(model) as T
}
