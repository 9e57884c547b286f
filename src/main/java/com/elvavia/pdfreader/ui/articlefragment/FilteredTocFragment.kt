/*
 * Shows a table of contents limited to a given list of pages, in a dialog centred on screen, with
 * the number of entities on those pages in the toolbar title. onCreateView inflates the binding.
 * onViewCreated then sets up the toolbar menu and title, and builds a TocView that is wired to a
 * single embedded entity web view. onResume sizes the window before calling TocView.load().
 * onDestroy clears the TocView and detaches the menu listener.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Insets
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.DialogFragment
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.databinding.PdfreaderLayoutTocBinding
import java.util.Locale
import kotlin.math.floor

class FilteredTocFragment(val tocViewModel: TocViewModel, var rxeViewModel: RxeViewModel, val pages: List<Int>) :
    DialogFragment()
{
    companion object {
        fun newInstance(tocViewModel: TocViewModel, rxeViewModel: RxeViewModel, pages: List<Int>): FilteredTocFragment {
            return FilteredTocFragment(
                tocViewModel,
                rxeViewModel,
                pages
            )
        }
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    lateinit var tocBinding: PdfreaderLayoutTocBinding
    internal lateinit var tocView: TocView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        tocBinding = PdfreaderLayoutTocBinding.bind(inflater.inflate(R.layout.pdfreader_filtered_toc, container))
        return tocBinding.root
    }

    override fun onDestroy() {
        // The listener is detached here before super.onDestroy runs.
        tocView.clear()
        tocBinding.toolbar.toolbar.setOnMenuItemClickListener(null)
        super.onDestroy()
    }

    override fun onResume() {
        // The window is resized on every resume, and the content is loaded only after
        // super.onResume has run.
        resize()
        super.onResume()
        tocView.load()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tocBinding.toolbar.toolbar.inflateMenu(R.menu.pdfreader_filtered_toc_menu)
        tocBinding.toolbar.toolbar.setOnMenuItemClickListener { onMenuItemSelected(this, it) }
        val title = requireContext().getString(R.string.READER_FILTERED_TOC_TITLE)

        // Duplicate pages collapse in the set, so pages [3, 3, 5] are counted as {3, 5}. The title
        // reads as the count, a space, then the title string lowercased in the default locale.
        tocBinding.toolbar.toolbarTitle.text = "${rxeViewModel.entityCount(pages.toSet())} ${title.lowercase(Locale.getDefault())}"
        // The dismiss callback goes through runOnUiThread, so TocView may call it from any thread.
        // If the fragment is no longer attached, activity is null and nothing is dismissed.
        tocView = TocView(tocViewModel) { activity?.runOnUiThread { dialog?.dismiss() } }
        // With a non-null root, inflate attaches the item to the container and returns the
        // container, so the holder wraps the container and finds the web view inside it.
        val rxeLayout = layoutInflater.inflate(R.layout.pdfreader_item_rxe, tocBinding.containerForWebview)
        // The TocView is set up only while an activity is attached, and its preferences come from
        // the application context.
        activity?.let {
            tocView.setUpTocView(
                RxeViewHolder(rxeLayout),
                WebViewClientRxe(
                    rxeViewModel,
                    ReaderUtils.prefs(it.applicationContext)
                )
            )
        }
    }

    /**
     * Sizes the dialog to 75% of the usable width and 33% of the usable height, where usable means
     * the window bounds minus navigation bar and cutout insets, counted even when those are
     * hidden. For example, bounds of 1080x2400 with top 80 and bottom 120 leave 1080x2200, giving
     * a layout of 810x726.
     */
    fun resize() {
        dialog?.window?.let {
            val size = Point()
            val wins = it.windowManager
            val metrics = wins.currentWindowMetrics
            val windowInsets = metrics.windowInsets
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            val insetsWidth: Int = insets.right + insets.left
            val insetsHeight: Int = insets.top + insets.bottom

            val b = metrics.bounds

            size.x = b.width() - insetsWidth
            size.y = b.height() - insetsHeight
            it.setLayout(floor(size.x * 0.75).toInt(), floor(size.y * 0.33).toInt())
            it.setGravity(Gravity.CENTER)
        }
    }

} /* FilteredTocFragment */

/**
 * Every menu item counts as consumed because the result is true, but only close has any effect.
 */
private fun onMenuItemSelected(filteredTocFragment: FilteredTocFragment, item: MenuItem): Boolean
{
    when (item.itemId) {
        R.id.close -> filteredTocFragment.dismiss()
    }
    return true
}
