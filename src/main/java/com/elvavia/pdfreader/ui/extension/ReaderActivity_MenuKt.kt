/*
 * Builds and drives the reader's menu chrome: the top segment control, the bottom action bar, the
 * show and hide animations of both bars, and the screens they open. asMenuAction returns one
 * object that owns the tab listener, the gesture detector and the lazily loaded animations. Tab
 * taps and bar buttons call back into the activity and its view model, then resync the tabs
 * through setSegmentControl. Show and hide requests go through toggleMenu, which keeps at most one
 * delayed job pending in the activity. destroyMenu clears the listeners that the setup attached.
 */
package com.elvavia.pdfreader.ui.extension

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.TocType
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.savePrefs
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.core.viewmodel.extension.addBookmark
import com.elvavia.pdfreader.core.viewmodel.extension.bookmarksSorted
import com.elvavia.pdfreader.core.viewmodel.extension.removeBookmarks
import com.elvavia.pdfreader.ui.AccessibilityBottomSheetDialogFragment
import com.elvavia.pdfreader.ui.HelpActivity
import com.elvavia.pdfreader.ui.MenuGesture
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.SplitViewActivity
import com.elvavia.pdfreader.ui.SplitViewType
import com.elvavia.pdfreader.ui.toBase1
import com.elvavia.pdfreader.ui.articlefragment.FilteredTocFragment
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import com.elvavia.pdfreader.ui.delegate.MenuAction
import com.elvavia.pdfreader.ui.pdffragment.search
import com.elvavia.pdfreader.ui.pdffragment.themeMode
import com.elvavia.pdfreader.ui.toBase1
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.ui.settings.SettingsModePicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the activity's menu controller. Each call makes a new object with its own listener,
 * gesture detector and insets listener, so it is built once per menu; destroyMenu releases what it
 * installs.
 */
fun ReaderActivity.asMenuAction(): MenuAction {
    val weakSelf = this
    // The object captures the activity strongly through weakSelf, so it must not outlive the
    // activity; destroyMenu clears its listeners.
    val menuAction = object : MenuAction {
        // Reacts to the selection of a segment control tab
        var segmentControlListener: TabLayout.OnTabSelectedListener? = object : TabLayout.OnTabSelectedListener {
            // Tabs are indexed as follows: 0 table of contents, 1 split view, 2 pages, 3 articles.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    3 -> GlobalScope.launch(Dispatchers.Main) {
                        // A count of zero or below does nothing. A count of exactly 1 switches
                        // straight to article mode. Larger counts open the filtered contents when
                        // the document has one, otherwise they also switch to article mode.
                        when (weakSelf.numberOfEntity) {
                            in Int.MIN_VALUE until 1 -> {}
                            1 -> {
                                weakSelf.readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                                // The 50 ms wait lets the mode change settle before
                                // setSegmentControl reselects the tab that matches the new mode.
                                delay(50)
                                setSegmentControl()
                            }
                            else -> {
                                if (!weakSelf.readerViewModel.readerModel.hasToc) {
                                    weakSelf.readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                                } else {
                                    weakSelf.openFilteredToc()
                                }
                                delay(50)
                                setSegmentControl()
                            }
                        }
                    }
                    // Tab 2 shows the pages again. Tabs 0 and 1 behave like buttons: after 50 ms
                    // the selection goes back to the mode tab, then the split view or table of
                    // contents opens.
                    2 -> weakSelf.readerViewModel.readerModel.readingMode.value = ModeType.PDF
                    1 -> GlobalScope.launch(Dispatchers.Main) {
                        delay(50)
                        setSegmentControl()
                        weakSelf.openSplitView()
                    }
                    0 -> GlobalScope.launch(Dispatchers.Main) {
                        delay(50)
                        setSegmentControl()
                        weakSelf.openToc()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }

        // Each layout or scroll change saves the enum name under its own preference key, then asks
        // the PDF fragment to reapply its configuration. A theme change is only saved, and a
        // screen timeout change is ignored.
        override var configurationInterface: SettingsModePicker.OnModeChangedListener? = object : SettingsModePicker.OnModeChangedListener {
            override fun OnScrollDirectionChange(direction: PageScrollDirection) {
                savePrefs(ReaderUtils.prefs(weakSelf.applicationContext), "SCROLL_DIRECTION", direction.name)
                weakSelf.fragpdf?.changeConfiguration()
            }
            override fun OnPageLayoutChange(layoutMode: PageLayoutMode) {
                savePrefs(ReaderUtils.prefs(weakSelf.applicationContext), "LAYOUT_MODE", layoutMode.name)
                weakSelf.fragpdf?.changeConfiguration()
            }
            override fun OnScrollModeChange(scrollMode: PageScrollMode) {
                savePrefs(ReaderUtils.prefs(weakSelf.applicationContext), "SCROLL_MODE", scrollMode.name)
                weakSelf.fragpdf?.changeConfiguration()
            }
            override fun OnThemeChange(theme: ThemeMode) {
                savePrefs(ReaderUtils.prefs(weakSelf.applicationContext), "THEME_MODE", theme.name)
            }
            override fun OnScreenTimeoutChange(timeout: Long) {
            }
        }

        // The gesture handler receives this menu object, so its callbacks can reach verticalSwipe,
        // horizontalSwipe and toggleMenu.
        private var menuGesture = MenuGesture(this)

        override var gestureDetectorCompat: GestureDetectorCompat? = GestureDetectorCompat(weakSelf.applicationContext, menuGesture)

        // The four animations load on first use, inside toggleBarsWithAnimation, and the same
        // instances are then reused for every later toggle.
        private val topHideAnimation by lazy { AnimationUtils.loadAnimation(weakSelf, R.anim.pdfreader_topbar_up) }

        private val bottomHideAnimation by lazy { AnimationUtils.loadAnimation(weakSelf, R.anim.pdfreader_bottombar_down) }

        private val topShowAnimation by lazy { AnimationUtils.loadAnimation(weakSelf, R.anim.pdfreader_topbar_down) }

        private val bottomShowAnimation by lazy { AnimationUtils.loadAnimation(weakSelf, R.anim.pdfreader_bottombar_up) }

        // Double taps go to the same handler as the other gestures. Each time window insets are
        // applied, the top and bottom bars are resized to fit around the system bars.
        init {
            gestureDetectorCompat?.setOnDoubleTapListener(menuGesture)
            val rootview = weakSelf.binding.readerRoot
            setUpWindowInsetsListener(rootview) { insets: WindowInsets ->
                val topbar = weakSelf.binding.topBar
                resizeTopBar(topbar, insets)
                resizeBottomBar(insets)
            }
        }

        // The getter reads only the top container. This stays correct because the setter always
        // changes both containers together.
        override var barMenuVisibility: Boolean
            get() = weakSelf.binding.topContainer.visibility == View.VISIBLE
            set(newValue) {
                val  topbar = weakSelf.binding.topContainer
                val bottombar = weakSelf.binding.bottomContainer
                // Showing the bars refreshes the tabs first, so their state is already correct
                // when they become visible. INVISIBLE keeps the bars' layout space, so hiding them
                // does not move the content.
                when(newValue) {
                    true -> {
                        setSegmentControl()
                        topbar.visibility = View.VISIBLE
                        bottombar.visibility = View.VISIBLE
                    } else -> {
                    topbar.visibility = View.INVISIBLE
                    bottombar.visibility = View.INVISIBLE
                }
                }
            }

        // Undoes the setup: the insets listener, the tab listener and tabs, the bottom bar click
        // listeners, and the gesture detector.
        override fun destroyMenu() {
            // Set apply window insets listener to null
            val rootview = weakSelf.binding.readerRoot
            rootview.setOnApplyWindowInsetsListener(null)

            // Remove all sections
            val tablayout = weakSelf.binding.segmentControlContainer.segmentControl
            segmentControlListener?.let { tablayout.removeOnTabSelectedListener(it) }
            tablayout.removeAllTabs()
            // Clearing the field means a later setSegmentControl cannot re-attach the listener.
            segmentControlListener = null

            // Set bottom bars listeners to null
            with(weakSelf.binding.pdfreaderBottomBar) {
                accessibilityButton.setOnClickListener(null)
                searchButton.setOnClickListener(null)
                bookmarkButton.setOnClickListener(null)
                shareButton.setOnClickListener(null)
            }

            //Remove listener for GestureDetector
            gestureDetectorCompat?.setOnDoubleTapListener(null)
            gestureDetectorCompat = null
        }

        // Reapplies the system bar style for the current visibility, for example after the window
        // has changed it.
        override fun restoreStatusBarStyle() = setUISystemBarStyle(barMenuVisibility, weakSelf.window)

        // A vertical swipe hides the menu at once, while a horizontal swipe waits 2000 ms before
        // hiding it.
        override fun verticalSwipe(point: PointF) = hideMenuOnSwipeUp(point, 0L)

        override fun horizontalSwipe(point: PointF) = hideMenuOnSwipeUp(point, 2000L)

        // Any pending toggle is cancelled first, so a burst of calls ends in a single flip after
        // the last delay rather than several flips.
        override fun toggleMenu(animated: Boolean, delay: Long) {
            weakSelf.couroutineJob?.cancel()
            weakSelf.couroutineJob = GlobalScope.launch(Dispatchers.Main) {
                delay(delay)

                applyMenuVisibility(animated)
            }
        }

        // The listener is detached while the selected tab changes, so the selection made here does
        // not trigger onTabSelected again. It is attached again at the end.
        override fun setSegmentControl() {
            // Remove previous index change listener
            val tablayout = weakSelf.binding.segmentControlContainer.segmentControl
            segmentControlListener?.let { tablayout.removeOnTabSelectedListener(it) }

            // Refresh text
            val mode = weakSelf.readerViewModel.readerModel.readingMode.value
            // Article mode selects tab 3, and every other mode, including a null value, selects
            // tab 2.
            if (mode == ModeType.ARTICLE){
                weakSelf.segmentControlAt(3)
            } else {
                weakSelf.segmentControlAt(2)
            }

            // Visibility for table of content
            val type = weakSelf.readerViewModel.tocType()
            val tocTab = tablayout.getTabAt(0)?.view
            when(type) {
                TocType.JSON -> { tocTab?.visibility = View.VISIBLE }
                else -> { tocTab?.visibility = View.GONE }
            }

            // Visibility for Article
            weakSelf.refreshNumberOfArticle()
            if (weakSelf.readerViewModel.readerModel.hasXML && !weakSelf.readerViewModel.xmlProvider?.entities.isNullOrEmpty()) {
                tablayout.getTabAt(3)?.view?.visibility = View.VISIBLE
            } else {
                tablayout.getTabAt(3)?.view?.visibility = View.GONE
            }

            // Reset index change listener
            segmentControlListener?.let {
                // The listener is removed before it is added, so it is never registered twice even
                // if the early removal was skipped.
                tablayout.removeOnTabSelectedListener(it)
                tablayout.addOnTabSelectedListener(it)
            }
        }

        // Each listener is cleared before a new one is set. Repeated calls, such as from
        // updateView, rebind the buttons to the current activity.
        override fun setBottomBar() {
            // Set on click listeners
            with(weakSelf.binding.pdfreaderBottomBar) {
                accessibilityButton.setOnClickListener(null)
                accessibilityButton.setOnClickListener { view -> onAccessibilityClicked(weakSelf, view) }
                searchButton.setOnClickListener(null)
                searchButton.setOnClickListener { view -> onSearchClicked(weakSelf, view) }
                bookmarkButton.setOnClickListener(null)
                bookmarkButton.setOnClickListener { view -> onBookmarkClicked(weakSelf, view) }
                shareButton.setOnClickListener(null)
                shareButton.setOnClickListener { view -> onShareClicked(weakSelf, view) }
            }
        }

        private fun onSearchClicked(activity: ReaderActivity, view: View) {
            activity.readerInterface.tapOnAction()
            // Starting a search turns text-to-speech off in the article fragment.
            activity.fragarticle?.ttsIsActive = false
            activity.fragpdf?.search()
        }

        private fun onBookmarkClicked(activity: ReaderActivity, view: View) {
            activity.readerInterface.tapOnAction()

            // In article mode the bookmark uses the article's PDF page in reading order, which
            // defaults to 0 when there is no article fragment. Tapping adds a bookmark for that
            // page, or removes it if one already exists.
            val pageindex = if (activity.readerViewModel.readerModel.readingMode.value == ModeType.ARTICLE) {
                activity.fragarticle?.model?.currentPdfPageIndex?.let { activity.readerViewModel.uniformizedIndex(it) } ?: 0
            } else {
                activity.readerViewModel.uniformizedCurrentIndex()
            }
            val book = activity.readerViewModel.bookmarksSorted.find { it.pageIndex == pageindex }
            when(book) {
                null -> activity.readerViewModel.addBookmark(pageindex)
                else -> activity.readerViewModel.removeBookmarks(setOf(pageindex))
            }
            // The options menu is invalidated so the bookmarks menu item can be rebuilt. The
            // button then refreshes its label to add or remove for the page.
            activity.invalidateOptionsMenu()
            activity.refreshBookmarkButton()
        }

        private fun onShareClicked(activity: ReaderActivity, view: View) {
            activity.readerInterface.tapOnAction()
            activity.shared()
        }

        // Each tap counts as user activity for the reader.
        private fun onAccessibilityClicked(activity: ReaderActivity, view: View) {
            activity.readerInterface.tapOnAction()
            // The sheet opens with the current theme, fonts and TTS state.
            activity.fragpdf?.let { activity.accessiblityViewModel.updateAppearance(it.themeMode()) }
            activity.fragarticle?.webViewClient?.let {
                activity.accessiblityViewModel.updateFontSize(it.getFontSize())
                activity.accessiblityViewModel.updateFontsDys(it.getFontDys())
            }
            activity.accessiblityViewModel.onActiveTTS(activity.fragarticle?.ttsIsActive ?: false)

            val frag = AccessibilityBottomSheetDialogFragment(activity.accessiblityViewModel)
            frag.show(activity.supportFragmentManager, "BottomSheet")
            // The pending transactions run at once so the fragment's dialog exists before the
            // dismiss listener is attached to it.
            activity.supportFragmentManager.executePendingTransactions()
            frag.dialog?.setOnDismissListener { di: DialogInterface ->
                onAccessibilitySheetDismissed(frag, activity, di)
            }
            // Observers are removed before observing, so opening the sheet again never stacks
            // duplicate observers.
            activity.accessiblityViewModel.model().removeObservers(activity)
            activity.accessiblityViewModel.model().observe(activity, activity.accessibilityObserver)
            // The event is logged only when there is reader state to report.
            activity.state?.infosForLogger()?.let {
                Logger.event("nil", it,"accessibility", "open_settings")
            }
        }

        // Clears the listener and the observers first, then dismisses. commitNow removes the
        // fragment synchronously, so the next open starts with no leftover sheet.
        private fun onAccessibilitySheetDismissed(frag: AccessibilityBottomSheetDialogFragment, activity: ReaderActivity, di: DialogInterface) {
            frag.dialog?.setOnDismissListener(null)
            activity.accessiblityViewModel.model().removeObservers(activity)
            frag.dismiss()
            val transaction = activity.supportFragmentManager.beginTransaction();
            transaction.remove(frag).commitNow()
        }

        // Acts only while the menu is shown and the touch lies above the top edge of the bottom
        // bar. For example, with the bar at y=1800, a touch at y=1900 does nothing.
        private fun hideMenuOnSwipeUp(point: PointF, delay: Long) {
            val bottombar = weakSelf.binding.bottomContainer
            if (barMenuVisibility && ! (point.y >= bottombar.y)) {
                toggleMenu(true,delay)
            }
        }

        // Without animation the visibility flips at once. Either way, the system bar style then
        // follows the new visibility.
        private fun applyMenuVisibility(animated: Boolean) {
            if ( !animated ) {
                barMenuVisibility = !barMenuVisibility
                setUISystemBarStyle(barMenuVisibility, weakSelf.window)
                return
            }

            toggleBarsWithAnimation()
        }

        private fun toggleBarsWithAnimation() {
            val topbar = weakSelf.binding.topContainer
            val bottombar = weakSelf.binding.bottomContainer
            // The current visibility picks the animation pair. The flag is changed only after the
            // animations start, since changing it calls setSegmentControl and switches the
            // containers' visibility.
            val newValue = when(barMenuVisibility) {
                true -> {
                    topbar.startAnimation(topHideAnimation)
                    bottombar.startAnimation(bottomHideAnimation)
                    false
                }
                else -> {
                    topbar.startAnimation(topShowAnimation)
                    bottombar.startAnimation(bottomShowAnimation)
                    true
                }
            }
            barMenuVisibility = newValue
            setUISystemBarStyle(barMenuVisibility, weakSelf.window)
        }

        // The container grows by the bottom inset. For example, a 56 px bar with a 48 px inset
        // gives a 104 px container, while the inner bar keeps its own height and gets margins from
        // the insets.
        private fun resizeBottomBar(insets: WindowInsets) {
            val bottombar = weakSelf.binding.bottomContainer
            val bottomlayout = weakSelf.binding.pdfreaderBottomBar.bottomBar
            val insets = newInsets(insets)
            bottombar.layoutParams.height = insets.bottom + bottomlayout.layoutParams.height
            bottomlayout.layoutParams = setMargins(insets, bottomlayout.layoutParams as ConstraintLayout.LayoutParams)
        }
    }

    return menuAction
}

/**
 * The transparent window background lets only the pdfreader_about layout draw the dialog's shape.
 * The close button is looked up by id and, when present, dismisses the dialog.
 */
fun ReaderActivity.aboutAlertDialog() {

    val aboutDialog = Dialog(this)
    aboutDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    aboutDialog.setContentView(R.layout.pdfreader_about)

    aboutDialog.setOnDismissListener{
    }

    val versionText = aboutDialog.findViewById<TextView>(R.id.version)
    versionText?.text = "PDFReader\n8.4.0\n2407261637"
    val closeBtn = aboutDialog.findViewById<Button>(R.id.btn_close_popup)
    closeBtn?.setOnClickListener {
        aboutDialog.dismiss()
    }
    aboutDialog.show()
}

/**
 * Inflates the layout with no parent and shows it focusable and touchable outside, with the given
 * height and wrap-content width. It is returned so the caller can dismiss it.
 */
fun Activity.displayPopupWindow(layoutId: Int, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT ) : PopupWindow{
    val view = findViewById<View>(R.id.menu)
    val popupwindow: PopupWindow = PopupWindow(this)
    val popupView: View = layoutInflater.inflate(layoutId, null)
    popupwindow.contentView = popupView
    popupwindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
    popupwindow.height = height
    popupwindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.pdfreader_rect_white))
    popupwindow.elevation = resources.getDimension(R.dimen.pdfreader_elevation)
    popupwindow.isOutsideTouchable = true
    popupwindow.isFocusable = true
    popupwindow.showAsDropDown(view, 0, 0)
    popupwindow.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    return  popupwindow
}

/**
 * Does nothing without reader state. When state is present, the XML provider must be non-null,
 * because the code asserts it and throws otherwise.
 */
fun ReaderActivity.openFilteredToc() {
    val state = this.state
    if (state != null) {
        val provider = readerViewModel.xmlProvider!!
        // Without a delegate or a theme, Uri.EMPTY is passed to the view model.
        val url = readerDelegate?.get()?.themeRxe() ?: Uri.EMPTY
        val model = RxeViewModel(provider, url, readerViewModel.readerModel.isInverted)
        // The contents are limited to entries matching the state's current pages.
        val toc = model.filteredToc(state.pages.toSet())
        val tocModel = TocViewModel(TocSize.FILTERED, toc)
        // Choosing an entry is delivered to tocObserver for as long as the dialog is open.
        tocModel.goto().observe(this, tocObserver)

        var frag: DialogFragment? = FilteredTocFragment.newInstance(tocModel, model, state.pages)
        frag?.show(supportFragmentManager, "fragment_filtered_toc")
        // The pending transactions run at once so frag.dialog exists when the dismiss listener is
        // set.
        supportFragmentManager.executePendingTransactions()
        // On dismiss, setEntityToGo is called on the model before the observer is removed, then
        // the listener and the fragment reference are released.
        frag?.dialog?.setOnDismissListener {
            tocModel.setEntityToGo()
            tocModel.goto().removeObserver(tocObserver)
            frag?.dialog?.setOnDismissListener(null)
            frag?.dismiss()
            frag = null
        }
    }
}

/**
 * The filter and the current invert-colors setting go to the split view as extras, and a missing
 * PDF fragment counts as not inverted. The slide-up transition replaces the default animation.
 */
fun ReaderActivity.openSplitView(filter: SplitViewType = SplitViewType.ALL) {
    val isInvertedColor = fragpdf?.pspdffragment?.configuration?.isInvertColors ?: false
    val intent = Intent(this, SplitViewActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra("filter", filter)
    intent.putExtra("invertedColor", isInvertedColor)
    this.startActivity(intent)
    overridePendingTransitionCompat(this,R.anim.pdfreader_slide_in_up, R.anim.pdfreader_no_animation)

    state?.let { Logger.event("null", it.infosForLogger(), "null", "open_splitview") }
}

/**
 * The article fragment's model is passed as the "model" extra and is null when there is no article
 * fragment. SINGLE_TOP reuses an existing TocActivity when it is already on top.
 */
fun ReaderActivity.openToc() {
    // Present the Table Of Content Activity for the selected File
    val intent = Intent(this, TocActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.putExtra("model", fragarticle?.model)
    startActivity(intent)
    overridePendingTransitionCompat(this,R.anim.pdfreader_slide_in_up, R.anim.pdfreader_no_animation)

    state?.let { Logger.event("null", it.infosForLogger(), "null", "click_summary_panel") }
}

/**
 * Returns quietly when the weak context has been cleared. "Yes" opens HelpActivity and "No" only
 * closes the dialog.
 */
fun ReaderActivity.popUpHelp() {
    val weakref = weakContext.get()
    if (weakref == null) return
    val builder = AlertDialog.Builder(weakref)
    builder.setMessage(R.string.READER_FIRST_OPEN)
        .setPositiveButton(R.string.READER_YES,
            DialogInterface.OnClickListener { _, _->
                // Start activity to help the user
                startActivity(Intent(weakref, HelpActivity::class.java))}
        )
        .setNegativeButton(R.string.READER_NO,
            DialogInterface.OnClickListener { _, _ ->
                // User cancelled the dialog
            })
    // Create the AlertDialog object
    builder.create()
    builder.show()
    // The first-open flag is set to false once the dialog is shown, whatever the answer, so the
    // prompt appears only once.
    savePrefs(ReaderUtils.prefs(applicationContext), "READER_FIRST_OPEN", false)
}

/**
 * Checks whether any sorted bookmark matches the current page, using the same page rules as the
 * bookmark button.
 */
fun ReaderActivity.refreshBookmarkButton() {
    val normsorted = readerViewModel.bookmarksSorted
    val isBookMark = normsorted.any { bookmark ->
        val mode = readerViewModel.readerModel.readingMode.value
        if (mode == ModeType.ARTICLE){
            // When there is no article page index the value is null, so no bookmark matches and
            // the button shows the add label.
            val index = this.fragarticle?.model?.currentPdfPageIndex?.let { readerViewModel.uniformizedIndex(it) }
            index == bookmark.pageIndex
        } else {
            val index = readerViewModel.uniformizedCurrentIndex()
            index == bookmark.pageIndex
        }
    }
    when(isBookMark) {
        false -> {
            binding.pdfreaderBottomBar.bookmarkButton.text = getString(R.string.READER_BOOKMARK)
            binding.pdfreaderBottomBar.bookmarkIndicator.visibility = View.INVISIBLE
        }
        else -> {
            binding.pdfreaderBottomBar.bookmarkButton.text = getString(R.string.READER_REMOVE_BOOKMARK)
            binding.pdfreaderBottomBar.bookmarkIndicator.visibility = View.VISIBLE
        }
    }
}

/**
 * Without XML the count is left unchanged. A missing provider, or missing state, gives a count of
 * zero.
 */
fun ReaderActivity.refreshNumberOfArticle() {
    if (readerViewModel.readerModel.hasXML) {
        // Count the entities shown on at least one of the current pages
        numberOfEntity = readerViewModel.xmlProvider?.entities?.count { entity ->
            state?.pages?.any { entity.page.contains(it.toBase1()) } ?: false
        } ?: 0
    }
}

/**
 * Selecting a tab fires any attached OnTabSelectedListener, which is why setSegmentControl
 * detaches its listener first.
 */
fun ReaderActivity.segmentControlAt(position: Int) {
    val tablayout = binding.segmentControlContainer.segmentControl
    tablayout.selectTab(tablayout.getTabAt(position))
}

/**
 * With no count only the label is shown. A count of 0 to 3 is appended, so 2 gives the label plus
 * "(2)", while any count above 3 shows just "(3+)".
 */
fun ReaderActivity.setArticleSegmentTitle(value: Int = -1) {
    val tablayout = binding.segmentControlContainer.segmentControl
    tablayout.getTabAt(3)?.text = when {
        (value > -1 ) -> when {
            (value > 3) -> "(3+)"
            else -> getString(R.string.READER_SEGMENTCONTROL_ARTICLE) + "($value)"
        }
        else  -> getString(R.string.READER_SEGMENTCONTROL_ARTICLE)
    }
}

// Refresh menu item with bookmarks
fun ReaderActivity.setMyBookMarkMenuItem(menu: Menu?) {
    // The item is visible only when the provider exists and holds at least one bookmark. A null
    // menu changes nothing.
    val itemMenu = menu?.findItem(R.id.mybookmark)
    val itemBookmark = readerViewModel.readerModel.bookmarksProvider?.bookmarks
    val value = !(itemBookmark?: emptyList()).isEmpty()
    itemMenu?.isVisible = value
}

// Share action
fun ReaderActivity.shared() {
    // Article mode shares the state's current entity. Other modes build an entity from the current
    // pages, so pages 0 and 2 become [1, 3].
    val entity = when (readerViewModel.readerModel.readingMode.value) {
        ModeType.ARTICLE -> {
            state?.entity
        }
        // The state's page indexes count from 0, an entity's pages from 1.
        else -> { state?.pages?.let { Entity().apply { page = it.map { index -> index.toBase1() }.toMutableList() } } }
    }

    // Every value is turned into a string before being passed to the delegate. With no entity
    // nothing is shared.
    entity?.let {
        val dico = it.toMap().mapValues { entry -> "${entry.value}" }
        readerDelegate?.get()?.shared(dico)
    }
}

/**
 * Refreshes the identifier display, resyncs the tabs, rebinds the bottom bar buttons, and then
 * rebuilds the options menu.
 */
fun ReaderActivity.updateView() {
    readerInterface.identifierDisplayControl()
    readerMenu.setSegmentControl()
    readerMenu.setBottomBar()
    invalidateOptionsMenu()
}
