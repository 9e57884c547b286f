/*
 * Builds the PSPDFKit viewer configuration for PDFFragment from stored reader preferences and
 * device traits. Each preference reader looks up a string key in ReaderUtils.prefs and maps it to
 * a PSPDFKit enum. It falls back to a default both for unrecognised strings and when the fragment
 * has no context. pdfConfiguration combines these values with fixed read-only settings, and
 * fitMode and pagePadding both depend on pageLayoutMode, so a layout change also changes fit and
 * padding.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageFitMode
import com.pspdfkit.configuration.page.PageFitMode.FIT_TO_SCREEN
import com.pspdfkit.configuration.page.PageFitMode.FIT_TO_WIDTH
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageLayoutMode.AUTO
import com.pspdfkit.configuration.page.PageLayoutMode.DOUBLE
import com.pspdfkit.configuration.page.PageLayoutMode.SINGLE
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollDirection.HORIZONTAL
import com.pspdfkit.configuration.page.PageScrollDirection.VERTICAL
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.page.PageScrollMode.CONTINUOUS
import com.pspdfkit.configuration.page.PageScrollMode.PER_PAGE
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.configuration.theming.ThemeMode.DEFAULT
import com.pspdfkit.configuration.theming.ThemeMode.NIGHT

/**
 * DOUBLE layout always fits the whole page. Otherwise phones (per the pdfreader_is_smart_phone
 * resource) fit to width and other devices fit to screen; for example, a stored "SINGLE" on a
 * phone gives FIT_TO_WIDTH.
 */
fun PDFFragment.fitMode(): PageFitMode = context?.let {
    when (pageLayoutMode()) {
        PageLayoutMode.DOUBLE -> FIT_TO_SCREEN
        else -> when (it.resources.getBoolean(R.bool.pdfreader_is_smart_phone)) {
            true -> FIT_TO_WIDTH
            else -> FIT_TO_SCREEN
        }
    }
} ?: FIT_TO_SCREEN

fun PDFFragment.pageLayoutMode(): PageLayoutMode = context?.let {
    // Matching is exact, so any stored value other than "DOUBLE" or "SINGLE", including one in a
    // different case, yields AUTO.
    when(ReaderUtils.prefs(it).getString("LAYOUT_MODE", "AUTO")){
        "DOUBLE" -> DOUBLE
        "SINGLE" -> SINGLE
        else -> AUTO
    }
} ?: AUTO

fun PDFFragment.pageScrollDirection(): PageScrollDirection = context?.let {
    // Only the exact string "HORIZONTAL" selects horizontal, so any other stored value becomes
    // VERTICAL, while a missing context gives HORIZONTAL.
    when (ReaderUtils.prefs(it).getString("SCROLL_DIRECTION", "HORIZONTAL")) {
        "HORIZONTAL" -> HORIZONTAL
        else -> VERTICAL
    }
} ?: HORIZONTAL

fun PDFFragment.pageScrollMode(): PageScrollMode = context?.let {
    when (ReaderUtils.prefs(it).getString("SCROLL_MODE", "PER_PAGE")) {
        "CONTINUOUS" -> CONTINUOUS
        else -> PER_PAGE
    }
} ?: PER_PAGE

/**
 * Unlike the readers above, this reads resources directly and has no context fallback. AUTO or
 * SINGLE on a phone or in portrait gets 0. A tablet in landscape gets 16, and DOUBLE always gets
 * 16.
 */
private fun PDFFragment.pagePadding(): Int = when (pageLayoutMode()) {
    AUTO, SINGLE -> when (resources.getBoolean(R.bool.pdfreader_is_smart_phone) || resources.configuration.orientation == ORIENTATION_PORTRAIT) {
        true -> 0
        else -> 16
    }
    else -> 16
}

/**
 * Preferences are read again on each call, so a newly built configuration reflects changes made
 * since the last one. Night theme is shown by inverting colors, and copy-paste, editing, text
 * selection and autosave are switched off.
 */
fun PDFFragment.pdfConfiguration(): PdfConfiguration = PdfConfiguration.Builder()
    .scrollDirection(pageScrollDirection())
    .layoutMode(pageLayoutMode())
    .invertColors(themeMode() == ThemeMode.NIGHT)
    .scrollMode(pageScrollMode())
    .fitMode(fitMode())
    .disableCopyPaste()
    .automaticallyGenerateLinks(true)
    .disableAnnotationEditing()
    .disableFormEditing()
    .disableAnnotationRotation()
    .textSelectionEnabled(false)
    .firstPageAlwaysSingle(true)
    .autosaveEnabled(false)
    .restoreLastViewedPage(Restore.restoreLastViewedPage)
    .scrollOnEdgeTapEnabled(false)
    .pagePadding(pagePadding())
    .build()

fun PDFFragment.themeMode() = context?.let {
    when (ReaderUtils.prefs(it).getString("THEME_MODE", "DEFAULT")) {
        "NIGHT" -> NIGHT
        else -> DEFAULT
    }
} ?: DEFAULT
