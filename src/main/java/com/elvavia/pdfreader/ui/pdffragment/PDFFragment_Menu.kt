/*
 * Shows the reader's settings and search popups over the fragment's activity. Both popups attach
 * listeners when they open and detach them in a dismiss listener that also removes itself. As a
 * result, the popup's views stop referring back to the fragment once the popup is closed. Nothing
 * happens when the fragment has no activity or the popup is not displayed.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.widget.Button
import android.widget.PopupWindow
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.extension.displayPopupWindow
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.ui.search.PdfSearchViewModular
import com.pspdfkit.ui.settings.SettingsModePicker
import java.util.EnumSet

fun PDFFragment.openSettings() = activity?.let {
    it.displayPopupWindow(R.layout.pdfreader_setting_menu)?.let {
        val currentView = it.contentView
        // The picker starts from the current preferences. Mode changes go to the ReaderActivity's
        // readerMenu.configurationInterface.
        currentView.findViewById<SettingsModePicker>(R.id.settingsMode)?.apply {
            setItemsVisibility(EnumSet.of(SettingsMenuItemType.PAGE_LAYOUT, SettingsMenuItemType.PAGE_TRANSITION, SettingsMenuItemType.SCROLL_DIRECTION))
            setScrollMode(pageScrollDirection())
            setPageLayoutMode(pageLayoutMode())
            setTransitionMode(pageScrollMode())
            // Clearing first means that a host which is not a ReaderActivity ends up with no
            // listener at all.
            setOnModeChangedListener(null)
            (activity as? ReaderActivity)?.run {
                setOnModeChangedListener(readerMenu.configurationInterface)
            }
        }
        // On dismissal the picker is looked up again in the same content view and its listener is
        // cleared, so it no longer refers to the activity's menu.
        it.setOnDismissListener(PopupWindow.OnDismissListener {
            currentView.findViewById<SettingsModePicker>(R.id.settingsMode)?.setOnModeChangedListener(null)
            it.setOnDismissListener(null)
        })
        (activity as? ReaderActivity)?.
            state?.
            infosForLogger()?.
            let { Logger.event("nil", it, "options", "open_settings") }
    }
}

fun PDFFragment.search() = activity?.
    displayPopupWindow(R.layout.pdfreader_search_view, -1)?.let {popup ->
        popup.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView)?.let { searchView ->
            pspdffragment?.apply {
                // The search view is given the document and configuration only when the PSPDFKit
                // fragment has a document loaded; the view is still shown either way.
                document?.let {
                    searchView.setDocument(it, configuration)
                }
            }
            // Search receives the popup so that selecting a result can dismiss it.
            searchView.setSearchViewListener(Search(this, popup))
            searchView.show()
            val cancel = popup.contentView.findViewById<Button>(R.id.cancel)
            val clear = popup.contentView.findViewById<Button>(R.id.search_clear_btn)
            // Cancel detaches its own listener, the clear button's listener and the search
            // listener before dismissing; the dismiss listener then repeats the same null
            // assignments.
            cancel?.setOnClickListener {
                it.setOnClickListener(null)
                clear.setOnClickListener(null)
                searchView.setSearchViewListener(null)
                popup.dismiss()
            }
            // Also runs for dismissals that cancel did not start, such as Search dismissing the
            // window when a result is selected.
            popup.setOnDismissListener {
                cancel?.setOnClickListener(null)
                clear?.setOnClickListener(null)
                popup.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView)?.setSearchViewListener(null)
                popup.setOnDismissListener(null)
            }

        }
    }
