package com.elvavia.pdfreader.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.delegate.ArticleAnalyticsDelegate
import com.elvavia.pdfreader.core.extension.closeReader
import com.elvavia.pdfreader.core.model.reader.AccessibilityModel
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.core.model.reader.pageChangedIndex
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.AccessibilityViewModel
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.databinding.PdfreaderActivityReaderBinding
import com.elvavia.pdfreader.ui.articlefragment.ArticleXmlFragment
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import com.elvavia.pdfreader.ui.articlefragment.XMLAnalytics
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.elvavia.pdfreader.ui.delegate.MenuAction
import com.elvavia.pdfreader.ui.delegate.ReaderActivityDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderBonusDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderDelegate
import com.elvavia.pdfreader.ui.extension.ArticleJsImpl
import com.elvavia.pdfreader.ui.extension.asReaderActivityDelegate
import com.elvavia.pdfreader.ui.extension.asMenuAction
import com.elvavia.pdfreader.ui.extension.changeScreenBrightness
import com.elvavia.pdfreader.ui.extension.cleanBonusClosure
import com.elvavia.pdfreader.ui.extension.currentScreenBrightness
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.openBonuses
import com.elvavia.pdfreader.ui.extension.overridePendingTransitionCompat
import com.elvavia.pdfreader.ui.extension.setArticleSegmentTitle
import com.elvavia.pdfreader.ui.extension.setClosureTimeInterval
import com.elvavia.pdfreader.ui.extension.setMyBookMarkMenuItem
import com.elvavia.pdfreader.ui.extension.updateView
import com.elvavia.pdfreader.ui.extension.refreshBookmarkButton
import com.elvavia.pdfreader.ui.extension.popUpHelp
import com.elvavia.pdfreader.ui.extension.aboutAlertDialog
import com.elvavia.pdfreader.ui.extension.openSplitView
import com.elvavia.pdfreader.ui.pdffragment.PDFAnalytics
import com.elvavia.pdfreader.ui.pdffragment.PDFFragment
import com.elvavia.pdfreader.ui.pdffragment.openSettings
import com.pspdfkit.analytics.AnalyticsClient
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ReaderActivity : AppCompatActivity() {

    internal val weakContext: WeakReference<ReaderActivity> = WeakReference(this)

    internal lateinit var binding: PdfreaderActivityReaderBinding

    internal lateinit var readerViewModel: ReaderViewModel

    var readerDelegate: WeakReference<ReaderDelegate>? = null

    var readerBonusDelegate: WeakReference<ReaderBonusDelegate>? = null

    internal var fragarticle: ArticleXmlFragment? = null
        set(value) {
            // The analytics delegate is handed to each new fragment before it is stored.
            value?.analytics = articleAnalyticsDelegate
            field = value
        }

    internal var fragpdf: PDFFragment? = null
        set(value) {
            (readerPdfAnalytics.get() as? PDFAnalytics)?.attachAnalytics()
            field = value
        }

    internal var couroutineJob: Job? = null

    internal var displayBonus: Boolean = false

    internal var state: ReaderState? = null

    /**
     * Every read recomputes the state from the visible PDF pages, the reading mode (PDF when
     * unset) and the current article entity, and returns the view model's state. An assignment
     * only sets the field until the next read.
     */
    internal var newstate: ReaderState? = null
        get() {
            val currentPages = visiblePdfPages()
            val entity =
                fragarticle?.model?.let { model -> model.entityAt(model.currentEntityIndex) }

            val readingMode = readerViewModel.readerModel.readingMode.value ?: ModeType.PDF
            readerViewModel.updateState(currentPages, readingMode, entity)
            field = readerViewModel.state
            return field
        }

    /**
     * -1 means not counted yet. Tab 3 is clickable only for a positive count, and in article mode
     * the title is set without a number.
     */
    internal var numberOfEntity: Int = -1
        set(value) {
            // the article tab is only clickable when the visible pages hold entities
            binding.segmentControlContainer.segmentControl.getTabAt(3)?.view?.isClickable = value > 0
            when (readerViewModel.readerModel.readingMode.value) {
                ModeType.ARTICLE -> setArticleSegmentTitle()
                else -> setArticleSegmentTitle(value)
            }
            field = value
        }

    internal var menuId: Int = R.menu.pdfreader_pdf_menu

    var sharedIsEnabled: Boolean = false
        set(value) {
            binding.pdfreaderBottomBar.shareButton.isEnabled = value
            field = value
        }

    internal val accessiblityViewModel: AccessibilityViewModel by viewModels()

    internal val readerInterface: ReaderActivityDelegate by lazy {
        asReaderActivityDelegate()
    }

    internal val articleJsInterface: JavascriptActionDelegate by lazy {
        ArticleJsImpl(weakContext)
    }

    private val articleAnalyticsDelegate: ArticleAnalyticsDelegate by lazy {
        XMLAnalytics(weakContext)
    }

    /**
     * The client is reachable only through this weak reference, so get() may return null. Callers
     * cast with as? and skip in that case.
     */
    internal val readerPdfAnalytics: WeakReference<AnalyticsClient> by lazy {
        WeakReference<AnalyticsClient>(PDFAnalytics(weakContext))
    }

    internal val readerMenu: MenuAction by lazy {
        asMenuAction()
    }


    //
    // Lifecycle methods
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Application).registerActivityLifecycleCallbacks(
            _lifecycleListener
        )

        // Passing null discards any saved state, so the framework never restores fragments. Both
        // fragments are created fresh below and attached only after the loading activity returns.
        super.onCreate(null)


        val inflatedView = layoutInflater.inflate(R.layout.pdfreader_activity_reader, null)

        // The binding must exist before sharedIsEnabled or numberOfEntity is assigned, since their
        // setters write to it.
        binding = PdfreaderActivityReaderBinding.bind(inflatedView);

        setContentView(inflatedView)

        // Uri.EMPTY when there is no delegate or it gives no URL.
        readerViewModel = ReaderViewModel(readerDelegate?.get()?.fileUrl() ?: Uri.EMPTY)

        fragpdf = PDFFragment(readerViewModel)
        // xmlProvider!! throws when the view model has no XML provider.
        fragarticle = ArticleXmlFragment(
            RxeViewModel(
                readerViewModel.xmlProvider!!,
                readerDelegate?.get()?.themeRxe() ?: Uri.EMPTY,
                readerViewModel.readerModel.isInverted
            )
        )


        sharedIsEnabled = false

        // Runs after the fragments exist but before the loading screen and back handler, so a
        // failed check finishes with neither set up.
        if (!isReaderFileReady()) {
            finish()
            return
        }

        /**
         * apply the screen brightness given by the brightness lookup
         */
        window?.changeScreenBrightness(currentScreenBrightness(this).toFloat() / 100)

        /**
         * add loading activity with readerActivity setResult logic
         * as the result handler
         */
        val loadingIntent = Intent(this, LoadingReaderActivity::class.java)
        // Returning from the loading activity triggers resultLauncher, which fills the container.
        // It runs in this task: a new task would answer the launcher at once, cancelled.

        resultLauncher.launch(loadingIntent)

        overridePendingTransitionCompat(
            R.anim.pdfreader_slide_in_up,
            R.anim.pdfreader_no_animation
        )

        // bookmark url handler
        readerViewModel.handleBookmarkUri = readerDelegate?.get()?.handleBookmarkUrl();
        // add the back press handler

        this.onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )


    }

    /**
     * Touches outside the top container, the bottom container and the remote view
     * also go to the menu gesture detector.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        val topContainer = binding.topContainer;

        val bottomContainer = binding.bottomContainer

        val remoteView =
            binding.root.findViewWithTag<View>("remoteView");


        // Touches inside the top bar, the bottom bar or the remote view only go through normal
        // dispatch. All other touches also reach the menu gesture detector. mRect is reused and
        // overwritten for each view.
        if (ev != null) {
            //receive the position of topContainer
            val mRect = Rect()
            topContainer.getGlobalVisibleRect(mRect)

            if (mRect.contains(ev.x.toInt(), ev.y.toInt())) {
                return super.dispatchTouchEvent(ev)
            }
            //receive the position of bottomContainer
            bottomContainer.getGlobalVisibleRect(mRect)
            if (mRect.contains(ev.x.toInt(), ev.y.toInt())) {
                return super.dispatchTouchEvent(ev)
            }

            if (remoteView != null) {
                remoteView.getGlobalVisibleRect(mRect)
                if (mRect.contains(ev.x.toInt(), ev.y.toInt())) {
                    return super.dispatchTouchEvent(ev)
                }
            }
        }

        ev?.let {
            this.readerMenu.gestureDetectorCompat?.onTouchEvent(it)
        }



        return super.dispatchTouchEvent(ev)
    }

    /**
     * Registered on the application, so it sees every activity created in the process until
     * onDestroy unregisters it.
     */
    private var _lifecycleListener: ReaderActivityCycleLifeListener? =
        object : ReaderActivityCycleLifeListener {

            // observers are removed by hand when the toc activity is destroyed
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

                // The split view shares the reader model instance instead of its own.
                if (activity is SplitViewActivity) {
                    activity.readerModel = readerViewModel.readerModel;
                }

                if (activity is TocActivity) {
                    // The observer is bound to this reader's lifecycle, not the TOC's, so it
                    // outlives each TocActivity. Without the removal in onActivityDestroyed, every
                    // TOC opening would add another observer and a goto would fire several times.
                    activity.tocViewModel.goto().observe(this@ReaderActivity, tocObserver)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {

                // Paired with the observe in onActivityCreated.
                if (activity is TocActivity) {
                    activity.tocViewModel?.goto()?.removeObservers(this@ReaderActivity);
                }
            }

        }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            closeActivity()
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The mode is reset to PDF on every attach. It switches to article after 200 ms only when
        // the delegate asks for it and the XML provider has entities.
        readerViewModel.readerModel.readingMode.value = ModeType.PDF
        readerDelegate?.get()?.let { readerDelegate ->
            val shouldOpenRxe = readerDelegate.openReaderWithRxe()

            if (shouldOpenRxe == true) {
                val shouldOpenTheme = readerViewModel.xmlProvider?.allentities?.isNotEmpty()

                if (shouldOpenTheme == true) {
                    // switch to article mode after a short delay
                    runBlocking {
                        delay(200)
                        readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                    }
                }
            }

        }

        /**
         * init here views once the activity view is attached
         */
        this.updateView()
        this.openBonuses()

        this.readerInterface.needUpdateState()

    }

    /**
     * Inflates the menu of the current reading mode and sets up the bookmark item.
     *
     * @param menu the options menu in which you place your items.
     *
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     *
     * @see #onCreateOptionsMenu
     *
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // menuId follows the reading mode, set in switchReadingMode.
        menuInflater.inflate(menuId, menu)
        this.setMyBookMarkMenuItem(menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {

        backPressedCallback.remove()

        fragpdf?.let { fr ->
            fr.onDetach()
            fr.onDestroyView();
            fr.onDestroy()
        }

        fragarticle?.let { fr ->
            fr.onDetach()
            fr.onDestroyView();
            fr.onDestroy()
        }

        readerBonusDelegate?.let { del ->
            del.clear()
        }

        setClosureTimeInterval(null)

        readerViewModel.readerModel.pageChangedIndex().removeObservers(this)

        readerViewModel.readerModel.readingMode.removeObservers(this)


        readerViewModel.destroy()
        binding.root.setOnApplyWindowInsetsListener(null)

        (readerPdfAnalytics.get() as? PDFAnalytics)?.dettachAnalytics()
        readerPdfAnalytics.clear()


        cleanBonusClosure()


        (applicationContext as Application).unregisterActivityLifecycleCallbacks(
            _lifecycleListener
        )

        state = null



        readerMenu.destroyMenu()

        title = null
        setSupportActionBar(null)
        setIntent(null)


        // Cleared only after unregistering.
        _lifecycleListener = null

        // Helpers built on weakContext see null from here on.
        weakContext.clear()


        couroutineJob = null;
        state = null
        newstate = null

        onDetachedFromWindow()
        // exitReader must run before the delegate reference is cleared below.
        readerDelegate?.get()?.exitReader()

        readerDelegate?.clear()

        // readerPdfAnalytics was cleared earlier, so the fragpdf setter attaches nothing here. The
        // fragarticle setter with null only stores null.
        fragpdf = null
        fragarticle = null

        super.onDestroy()

        Runtime.getRuntime().gc()

    }

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.  You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents.
     *
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     *
     * @see .onCreateOptionsMenu
     */
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {

        // Every menu passed here must contain the bonus item, since a null from findItem would
        // throw.
        menu.findItem(R.id.bonus).setVisible(displayBonus)
        return super.onPreparePanel(featureId, view, menu)
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     *
     *
     * Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     *
     * @see .onCreateOptionsMenu
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu selection cancels the pending job first.
        couroutineJob?.cancel()
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            closeActivity()
        } else if (itemId == R.id.help) {

            readerInterface.returnToRead()
            // show help interface
            startActivity(Intent(this@ReaderActivity, HelpActivity::class.java))
            overridePendingTransitionCompat(
                R.anim.pdfreader_slide_in_up,
                R.anim.pdfreader_no_animation
            )
        } else if (itemId == R.id.about) {
            aboutAlertDialog()
        } else if (itemId == R.id.bonus) {
            openBonuses()
            // Forces onPreparePanel to run again so the bonus item follows displayBonus.
            invalidateOptionsMenu()
        } else if (itemId == R.id.option) {
            fragpdf?.openSettings()
        } else if (itemId == R.id.mybookmark) {
            openSplitView(SplitViewType.BOOKMARK)
        } else if (fragarticle != null && readerViewModel.readerModel.readingMode.value != ModeType.PDF) {
            fragarticle!!.onOptionsItemSelected(item)
        } else {
            fragpdf?.onOptionsItemSelected(item)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        fragpdf?.onResume()
        fragarticle?.onResume()
        readerMenu.restoreStatusBarStyle()
        this.refreshBookmarkButton()
       this.updateView()

    }

    /**
     * Called when the activity is becoming visible to the user.
     *
     *
     * Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.
     */
    protected override fun onStart() {
        super.onStart()


        val toolBarTitle = binding.pdfreaderToolBar.toolbarTitle

        setSupportActionBar(binding.pdfreaderToolBar.toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)

            val upArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.pdfreader_lecteur_arrow_down, theme)
            if (upArrow != null) {
                upArrow.colorFilter =
                    PorterDuffColorFilter(resources.colorFromResource(R.color.pdfreader_colorAccent), PorterDuff.Mode.SRC_ATOP)
                actionBar.setHomeAsUpIndicator(upArrow)
            }
        }

        toolBarTitle.text = readerDelegate?.get()?.documentTitle()
        readerViewModel.handleUrlAnnotation = readerDelegate?.get()?.handleUrl()
        // observe the reading mode again
        readerViewModel.readerModel.readingMode.removeObservers(this)
        readerViewModel.readerModel.readingMode.observe(this, readingModeObserver)

    }

    /**
     * Called when you are no longer visible to the user.  You will next
     * receive either [.onRestart], [.onDestroy], or
     * nothing, depending on later user activity.
     *
     *
     * Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.
     */
    override fun onStop() {
        super.onStop()

        fragpdf?.onStop()
        fragarticle?.onStop()
        // Speech is switched off whenever the reader is no longer visible.
        accessiblityViewModel.onActiveTTS(false)

        readerViewModel.readerModel.readingMode.removeObservers(this)
    }


    private fun removeFragments() {
        val manager = supportFragmentManager

        //remove pdf
        val pdf = fragpdf
        if (pdf != null) {

            if (manager.fragments.contains(pdf)) {
                manager.popBackStackImmediate()
                // commitNow removes the fragment synchronously, before finishAfterTransition runs.
                manager.beginTransaction().remove(pdf).commitNow()
            }
        }

        //remove rxe
        val xmlFragment = fragarticle
        if (xmlFragment != null) {

            if (manager.fragments.contains(xmlFragment)) {

                val article = xmlFragment.model

                // The entity observer is removed before its fragment goes away.
                article?.let { it.currentEntityIndex().removeObservers(this) }

                manager.popBackStackImmediate();
                manager.beginTransaction().remove(xmlFragment).commitNow()
            }

        }
    }

    private fun reattachFragments() {

        fragpdf?.let { addFragment(it) }
        fragarticle?.let { addFragment(it) }

    }

    // adds the fragment hidden to the container unless it is already there
    internal fun addFragment(frag: Fragment) {
        // Adding the same fragment twice would throw, so present fragments are skipped. New ones
        // start hidden and stay off the back stack.
        if (supportFragmentManager.fragments.contains(frag)) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, frag).disallowAddToBackStack().hide(frag).commit()
    }

    internal fun setObserverForPDF() {
        fragarticle?.let {
            it.model?.let { it.currentEntityIndex().removeObservers(this) }
        }
        // Removing before observing keeps a single page observer.
        readerViewModel.readerModel.pageChangedIndex().removeObservers(this)
        readerViewModel.readerModel.pageChangedIndex().observe(this, observer)

    }

    internal fun setObserverForXML() {
        // The page observer is removed so only entity changes drive syncing in article mode.
        readerViewModel.readerModel.pageChangedIndex().removeObservers(this)
        fragarticle?.let {
            it.model?.let { model -> model.currentEntityIndex().removeObservers(this) }
        }
        fragarticle?.let {
            it.model?.let { it.currentEntityIndex().observe(this, rxeObserver) }
        }
    }

    internal fun activity(): Activity {
        return this
    }

    internal fun closeActivity() {
        Logger.closeReader()
        // runOnUiThread runs at once on the UI thread and posts otherwise, so this can be called
        // from any thread.
        runOnUiThread { finishReader() }
    }

    /**
     * first is the TOC size, second the entity id. An unknown id does nothing. For a known entity,
     * FULL jumps to its first PDF page in PDF mode and scrolls to it otherwise, doing nothing when
     * it has no pages. FILTERED scrolls and forces article mode. Any known entity returns to
     * reading.
     */
    internal val tocObserver = Observer<Pair<TocSize, String>> { pair ->
        fragarticle?.let { article ->

            article.model?.let { model ->

                val articleEntity = model.entity(pair.second)

                articleEntity?.let {


                    when (pair.first) {
                        TocSize.FULL -> {
                            if (it.pageIndex.isNotEmpty()) {

                                when (readerViewModel.readerModel.readingMode.value) {
                                    ModeType.PDF -> syncPageIndex(it.pageIndex.first().toInt())
                                    else -> scrollToEntity(it.entityIndex)
                                }

                            }
                        }
                        TocSize.FILTERED -> {
                            scrollToEntity(it.entityIndex)
                            readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                            readerMenu.setSegmentControl()
                        }
                        else -> {
                        }
                    }


                    readerInterface.returnToRead()
                }
            }

        }

    }

    internal fun visiblePdfPages(): Set<Int> {
        // Empty when there is no PDF fragment or it reports no page.
        return fragpdf?.currentPage()?.toSet() ?: emptySet()
    }

    internal val rxeObserver = Observer<Int> { entityIndex ->
        scrollToEntity(entityIndex)
    }

    internal val observer = Observer<Int> { pageNumber ->

        syncPageIndex(pageNumber)

    }

    internal val readingModeObserver = Observer<ModeType> { type ->
        switchReadingMode(type)

    }

    internal val accessibilityObserver = Observer<AccessibilityModel> {
        readerMenu.configurationInterface?.OnThemeChange(it.appearance)
        fragpdf?.changeConfiguration()
        fragarticle?.changeConfiguration(it)
        fragarticle?.ttsIsActive = it.ttsIsActive
    }

    // Called when the loading activity returns
    private var resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        fragarticle?.jsDelegate = articleJsInterface
        // Both fragments are added hidden here. switchReadingMode decides which one is shown.
        reattachFragments()
        readerMenu.barMenuVisibility = false
        val sharedPreferences = readerInterface.prefs()
        if (sharedPreferences.getBoolean(
                "READER_FIRST_OPEN", true
            )
        ) {
            popUpHelp()
        }

    }

    private fun switchReadingMode(readingMode: ModeType) {

        accessiblityViewModel.updateMode(readingMode)


        val transaction = supportFragmentManager.beginTransaction()


        when (readingMode) {
            ModeType.ARTICLE -> {
                this@ReaderActivity.menuId = R.menu.pdfreader_article_menu

                fragpdf?.let {
                    transaction.hide(it)
                }
                fragarticle?.let {
                    transaction.show(it)
                }

                this@ReaderActivity.setObserverForXML()
            }
            else -> {
                this@ReaderActivity.menuId = R.menu.pdfreader_pdf_menu
                fragarticle?.let {
                    transaction.hide(it)
                }
                fragpdf?.let {
                    transaction.show(it)
                }

                this@ReaderActivity.setObserverForPDF()


            }
        }

        // A synchronous commit, so the shown fragment matches the mode before observers and the
        // entity count below run. It may also run after state has been saved, since this is
        // reached from onStart.
        transaction.commitNowAllowingStateLoss()

        // count the entities found on the pages of the saved state
      readerViewModel.readerModel.hasXML.let{ isTranslated ->

            if (isTranslated) {
                // An entity counts when any page of the saved state, converted with toBase1, is
                // listed in its page set. With a null state or no entities the count is 0. Without
                // XML, numberOfEntity keeps its previous value.
                numberOfEntity = readerViewModel.xmlProvider?.entities?.count { rawEntity ->
                    state?.pages?.any { pdfPageNum ->
                        rawEntity.page.contains(pdfPageNum.toBase1())
                    } == true
                } ?: 0
            }

      }
    }

    // remove the fragments and close with a slide-down animation
    private fun finishReader() {
        // Fragments are removed first, then the activity closes with a slide-down.
        removeFragments()
        finishAfterTransition();
        overridePendingTransitionCompat(
            R.anim.pdfreader_no_animation,
            R.anim.pdfreader_slide_out_down
        )
    }

    private fun syncPageIndex(pageNumber: Int) {

        fragpdf?.setPageIndex(pageNumber, false)
        fragarticle?.setPdfIndex(pageNumber);


    }

    private fun scrollToEntity(
        entityIndex: Int
    ) {

        // The article moves at once. 400 ms later, without holding the main thread meanwhile, both
        // the PDF view and currentPageIndex follow the entity's first page; an entity without pages
        // moves neither.
        fragarticle?.setEntityIndex(entityIndex)
        lifecycleScope.launch {


            delay(400)
            fragarticle?.model?.entityAt(entityIndex)?.pageIndex?.firstOrNull()?.let {

                fragpdf?.setPageIndex(it.toInt(), false)
                readerViewModel.currentPageIndex = it.toInt()
            }
        }


    }

    /**
     * A missing delegate, a delegate without a file URL or a DlyPdfDataProvider whose data is not
     * open gives false. Every other case returns true.
     */
    private fun isReaderFileReady(): Boolean {
        if (readerDelegate == null) {
            Logger.log(Log.WARN, "Reader Delegate is null")
            return false;
        }
        val delegate = readerDelegate?.get()
        if (delegate != null && delegate.fileUrl() != null) {

            //return true if the data provider of the document source is really open
            (readerViewModel.readerModel.document?.documentSource?.dataProvider as? DlyPdfDataProvider)?.let { provider ->

                return provider.dlyData.isOpen()
            }
            return true
        }

        Logger.log(Log.WARN, "Reader file uri is null")
        return false;
    }

}
