/*
 * Shows the open document's pages as a grid of thumbnails, filtered by tabs for all pages,
 * bookmarked pages and bonus pages, and lets the user jump to a page or delete bookmarks. The view
 * model's type() stream drives the screen: each emission rebuilds the grid, decides whether
 * bookmark mode is on, turns edit mode off and refreshes the action-bar menu. The activity keeps
 * its own copy of the chosen filter, which comes from the intent and is updated by the tab
 * listener, and onStart selects that tab again. readerModel must be set before onCreate first
 * touches viewModel. In edit mode a click marks a bookmark for deletion; otherwise it closes the
 * screen and moves the reader to that page.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.model.reader.ReaderModel
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.SplitViewModelFactory
import com.elvavia.pdfreader.core.viewmodel.SplitViewViewModel
import com.elvavia.pdfreader.databinding.PdfreaderActivitySplitViewBinding
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.overridePendingTransitionCompat
import com.elvavia.pdfreader.ui.extension.resizeShadowBar
import com.elvavia.pdfreader.ui.extension.resizeTopBar
import com.elvavia.pdfreader.ui.extension.setUpWindowInsetsListener
import java.lang.ref.WeakReference

class SplitViewActivity : AppCompatActivity(), OnItemListener {
    private lateinit var binding: PdfreaderActivitySplitViewBinding

    /**
     * The view model factory dereferences this with !!, so it must be non-null before viewModel is
     * first read at the end of onCreate, or a NullPointerException follows.
     */
    var readerModel: ReaderModel? = null
    private var editMode: Boolean = false
    private var bookmarkMode: Boolean = false
    private var invertColors: Boolean = false
    private var itemClickListener: RecyclerViewOnItemClickListener? = null

    private val viewModel: SplitViewViewModel by viewModels {
        SplitViewModelFactory(readerModel!!)
    }

    /**
     * Each emission replaces the adapter, so all thumbnails are bound again, and it calls
     * invalidateOptionsMenu so onCreateOptionsMenu rebuilds the menu from the new bookmarkMode and
     * editMode.
     */
    private val typeObserver = Observer<SplitViewType> { type ->
        setRecyclerView()
        bookmarkMode = type == SplitViewType.BOOKMARK
        // Edit mode belongs to the bookmark tab it was started in.
        editMode = false
        invalidateOptionsMenu()
    }

    /**
     * Create activity's view.
     * Display home button in top bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfreaderActivitySplitViewBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.pdfreaderSplitviewToolbar.toolbar.toolbar)

        // The flag defaults to false when the extra is absent, and is later passed to renderThumb
        // for every thumbnail.
        intent.extras?.let { invertColors = it.getBoolean("invertedColor", false) }

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.pdfreader_lecteur_arrow_down)
            setDisplayHomeAsUpEnabled(true)
            // If the drawable loads, an accent-tinted copy replaces the plain indicator set above;
            // if it is null, the untinted resource stays.
            val icon = ResourcesCompat.getDrawable(resources, R.drawable.pdfreader_lecteur_arrow_down, theme)
            if (icon != null) {
                val color = colorFromResource(resources, R.color.pdfreader_colorAccent)
                icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                setHomeAsUpIndicator(icon)
            }
        }
        // The filter falls back to ALL when the extra is missing or null.
        filter = intent.getSerializableExtra("filter") as SplitViewType? ?: SplitViewType.ALL

        setUpWindowInsetsListener(binding.splitViewRoot) { insets: WindowInsets ->
            resizeTopBar(binding.splitViewRoot, insets)
            resizeShadowBar(binding.splitViewRoot, insets)
        }

        viewModel.type().observe(this, typeObserver)
    }

    private fun hideBonusTabIfUnavailable(segmentControl: TabLayout) {
        // The bonus tab is expected at index 2. The tabCount guard matters because
        // setUpSegmentControl runs on every onStart: after one removal only two tabs remain, so a
        // second call removes nothing.
        if (!viewModel.hasBonus() && segmentControl.tabCount > 2) {
            segmentControl.removeTabAt(2)
        }
    }

    private val segmentControlListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab ?: return
            // Position 1 maps to BOOKMARK, position 2 to BONUS, and any other position, including
            // 0, maps to ALL.
            when (tab.position) {
                1 -> {
                    viewModel.filter = SplitViewType.BOOKMARK
                }
                2 -> {
                    viewModel.filter = SplitViewType.BONUS
                }
                else -> {
                    viewModel.filter = SplitViewType.ALL
                }
            }
            // The user's choice is the one a later onStart selects again.
            filter = viewModel.filter
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    /**
     * Select the corresponding option in the segment control and start listening on clicks on it.
     */
    private fun setUpSegmentControl() {
        val segmentControl = binding.segmentControlContainer.segmentControl
        // The listener is removed before it is added again, so repeated onStart calls register it
        // only once.
        segmentControl.removeOnTabSelectedListener(segmentControlListener)
        segmentControl.addOnTabSelectedListener(segmentControlListener)
        hideBonusTabIfUnavailable(segmentControl)
        when (filter) {
            SplitViewType.BOOKMARK -> {
                segmentControl.selectTab(segmentControl.getTabAt(1))
            }
            SplitViewType.BONUS -> {
                segmentControl.selectTab(segmentControl.getTabAt(2))
            }
            else -> {
                segmentControl.selectTab(segmentControl.getTabAt(0))
            }
        }

    }

    /**
     * This holds the tab to select in setUpSegmentControl. It starts from the intent in onCreate
     * and follows each tab selection, so a later onStart restores the user's last tab.
     */
    private var filter: SplitViewType = SplitViewType.ALL

    /**
     *
     * @param menu
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Outside bookmark mode no items are inflated. Inside it, edit mode shows the delete menu
        // and otherwise the other splitview menu.
        if (bookmarkMode) {
            val inflater = menuInflater
            if (editMode) {
                inflater.inflate(R.menu.pdfreader_splitview_delete_menu, menu)
            } else {
                inflater.inflate(R.menu.pdfreader_splitview_menu, menu)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     *
     * @param item
     * Define effects when an option is selected in the action bar.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                super.onOptionsItemSelected(item)
            }
            R.id.edit -> {
                // Entering edit mode only swaps the menu. Clicks then go to toggleBookmarkToDelete
                // through onItemClick.
                editMode = true
                invalidateOptionsMenu()
                true
            }
            R.id.delete -> {
                // editMode is cleared before the menu is invalidated, so the menu rebuilds without
                // the delete action.
                editMode = false
                deleteSelectedBookmarks()
                invalidateOptionsMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun deleteSelectedBookmarks() {
        val adapter = binding.recyclerView.adapter as SplitViewAdapter
        // Each adapter position is converted through indexForReadingDirection, using the size of
        // the ALL collection and the inversion flag. Collecting the results into a set drops any
        // duplicates. The selection is then cleared and the grid rebuilt, so removed bookmarks
        // vanish and no stale marks remain.
        val indexes = adapter.toDelete.map {
            ReaderUtils.indexForReadingDirection(it.toInt(), viewModel.collectionSize(SplitViewType.ALL), viewModel.isInverted())
        }.toSet()
        viewModel.removeBookmarks(indexes)
        adapter.clearBookmarkToDelete()
        setRecyclerView()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransitionCompat(this, R.anim.pdfreader_fade_in, R.anim.pdfreader_slide_out_down)
    }

    override fun onResume() {
        super.onResume()
        overridePendingTransitionCompat(this, R.anim.pdfreader_slide_in_up, R.anim.pdfreader_fade_out)
    }

    override fun onStart() {
        super.onStart()
        // Weak references keep the listener from holding this activity alive. A later onStart keeps
        // the one the grid already has.
        itemClickListener = itemClickListener ?: RecyclerViewOnItemClickListener(
            WeakReference<Context>(this),
            WeakReference<OnItemListener>(this)
        )
        setUpSegmentControl()
    }

    fun badThumbnail(index: Int): Bitmap? {
        // Only a DlyPdfDataProvider supplies a ready thumbnail. Any other provider, or a missing
        // model, document or source, gives null and the placeholder stays.
        val provider = readerModel?.document?.getDocumentSource()?.dataProvider
        return when (provider) {
            is DlyPdfDataProvider -> provider.dlyData.getThumbnail(index)
            else -> null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The row count comes from a resource that can differ between configurations, so only the
        // layout manager is replaced and the adapter keeps its items.
        val numberOfRows = resources.getInteger(R.integer.pdfreader_number_of_row)
        binding.recyclerView.layoutManager = createGridLayoutManager(WeakReference(this), numberOfRows, getReadingDirection())
    }

    /**
     *
     * Fill the recycler view with thumbnails and handle the opening of the pdf when user clicks on one.
     */
    fun setRecyclerView() {
        val recyclerView = binding.recyclerView
        val numberOfRows = resources.getInteger(R.integer.pdfreader_number_of_row)
        recyclerView.layoutManager = createGridLayoutManager(WeakReference(this), numberOfRows, getReadingDirection())
        // The binder receives a pair: the view holder's views first, and the thumbnail item with
        // its label, pageIndex and hasBookmark second.
        recyclerView.adapter = SplitViewAdapter(viewModel) { adapterViewPair ->
            adapterViewPair.first.label.text = adapterViewPair.second.label

            // The placeholder is set first, so a recycled row never shows the previous page's
            // image while the new one renders.
            val defaultThumbnail = ResourcesCompat.getDrawable(resources, R.drawable.pdfreader_placeholder_thumbs, resources.newTheme())
            adapterViewPair.first.thumbnail.setImageDrawable(defaultThumbnail)

            badThumbnail(adapterViewPair.second.pageIndex)?.let {
                adapterViewPair.first.thumbnail.setImageBitmap(it)
            }
            // The requested size is twice the intrinsic size of whichever drawable is now shown.
            // For example, a 100×140 placeholder asks for 200×280, while a ready thumbnail uses
            // its own bitmap dimensions.
            val requestedSize = Size(adapterViewPair.first.thumbnail.drawable.intrinsicWidth * 2, adapterViewPair.first.thumbnail.drawable.intrinsicHeight * 2)
            // Disposing the row's earlier subscription stops a slower render for the page this row
            // showed before from overwriting the new page.
            adapterViewPair.first.disposable?.dispose()
            // renderThumb may return null. In that case nothing is subscribed and the stored
            // disposable becomes null.
            adapterViewPair.first.disposable = viewModel.renderThumb(adapterViewPair.second.pageIndex, requestedSize, invertColors)?.subscribe {
                synchronized(this@SplitViewActivity) {
                    adapterViewPair.first.thumbnail.setImageBitmap(it)
                }
            }
            // The visibility is reset on every bind for recycled rows. The bookmark badge shows
            // only under the ALL filter.
            adapterViewPair.first.favImg.visibility = View.INVISIBLE
            if (viewModel.filter == SplitViewType.ALL && adapterViewPair.second.hasBookmark) {
                adapterViewPair.first.favImg.visibility = View.VISIBLE
            }
            adapterViewPair.first.favImg.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }

        // Removing before adding keeps a single registration of the same listener across repeated
        // rebuilds.
        itemClickListener?.let {
            recyclerView.removeOnItemTouchListener(it)
            recyclerView.addOnItemTouchListener(it)
        }
        recyclerView.setHasFixedSize(true)

        // The grid scrolls to the reader's current page index whenever one is set.
        if (readerModel?.pageIndex?.value != null) {
            recyclerView.layoutManager?.scrollToPosition(readerModel?.pageIndex?.value!!)
        }
    }

    override fun onItemClick(position: Int) {
        // In edit mode a click only toggles the deletion mark and never navigates.
        if (editMode) {
            toggleBookmarkToDelete(position)
            return
        }

        // The activity finishes first. The reader is then switched to PDF mode and sent to the
        // clicked thumbnail's pageIndex, which may differ from the grid position under a filter.
        supportFinishAfterTransition()

        readerModel?.readingMode?.value = ModeType.PDF
        viewModel.goto(viewModel.thumb(position).pageIndex)
    }

    private fun getReadingDirection(): Int {
        // An inverted document scrolls vertically. Otherwise the grid scrolls horizontally.
        return if (viewModel.isInverted()) {
            RecyclerView.VERTICAL
        } else {
            RecyclerView.HORIZONTAL
        }
    }

    private fun toggleBookmarkToDelete(position: Int) {
        val adapter = binding.recyclerView.adapter as SplitViewAdapter
        // The mark uses both the page index and the adapter position of the clicked item.
        adapter.selectBookmarkToDelete(viewModel.thumb(position).pageIndex, position)
    }

    override fun onDestroy() {
        // Observers, the insets listener, the adapter, the layout manager and the touch and tab
        // listeners are all detached, and the click listener is released, before the activity is
        // torn down.
        viewModel.type().removeObserver(typeObserver)
        binding.splitViewRoot.setOnApplyWindowInsetsListener(null)
        binding.recyclerView.layoutManager = null
        binding.recyclerView.adapter = null
        itemClickListener?.let { binding.recyclerView.removeOnItemTouchListener(it) }
        itemClickListener?.release()
        itemClickListener = null
        binding.segmentControlContainer.segmentControl.removeOnTabSelectedListener(segmentControlListener)

        super.onDestroy()
    }
}

internal fun createGridLayoutManager(
    context: WeakReference<SplitViewActivity>,
    nbRow: Int,
    direction: Int
): GridLayoutManager {
    // Only the application context goes to the layout manager, so the manager holds no reference
    // to the activity. get()!! requires the activity to still be reachable, which holds because
    // every caller passes this.
    return RtlGridLayoutManager(context.get()!!.applicationContext, nbRow, direction)
}
