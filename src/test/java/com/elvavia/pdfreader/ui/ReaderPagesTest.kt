/*
 * Covers the split view grid, bookmarks and the PDF settings popup with a reader opened through
 * the ReaderStart rule. Helpers set a page and press the bookmark button, and build the
 * SplitViewActivity from the intent the reader started. Other helpers read the grid's labels and
 * tap its cells with synthetic events. The tests check the grid's filters and night-coloured
 * thumbs, edit and delete, the CSV file the bookmark provider writes across a reopening, and the
 * mapping of right-to-left pages. They also check that choices in the settings popup are saved to
 * prefs and rebuild the inner PDF fragment on the same page.
 */
package com.elvavia.pdfreader.ui

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.ui.pdffragment.PDFFragment
import com.google.android.material.tabs.TabLayout
import fr.jalrivex.app.waitUntil
import com.pspdfkit.R.string as sdk
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Split view, bookmarks and the PDF settings popup, from the reader's own start. */
@RunWith(RobolectricTestRunner::class)
class ReaderPagesTest {

    @get:Rule
    val start = ReaderStart()


    /**
     * single fails when there is no PDFFragment or more than one.
     */
    private fun ReaderActivity.pdf() = supportFragmentManager.fragments.filterIsInstance<PDFFragment>().single()

    /** Shows the page as a swipe would, then taps the bookmark button. */
    private fun ReaderActivity.bookmark(page: Int): Button {
        // No looper time passes between the page change and the click.
        pdf().pspdffragment!!.setPageIndex(page, false)
        return findViewById<Button>(R.id.btn_bookmark).apply { performClick() }
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call reads the next started
     * screen. The 100 ms lets the grid lay out.
     */
    private fun splitView(from: Activity): ActivityController<SplitViewActivity> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(SplitViewActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SplitViewActivity::class.java, intent).setup().also { start.idleFor(100) }
    }

    /**
     * Labels are the one-based page numbers shown. Only laid-out positions have a holder, so an
     * off-screen position makes the cast fail.
     */
    private fun RecyclerView.labels() = (0 until adapter!!.itemCount).map {
        (findViewHolderForAdapterPosition(it) as SplitViewHolder).label.text.toString()
    }

    /** Once the shown thumbs are rendered, none is a recycled bitmap, which a device's canvas refuses to draw. */
    private fun RecyclerView.assertThumbsDrawable() {
        // Only the attached children, the cells on screen, are checked.
        val thumbs = (0 until childCount).map { (getChildViewHolder(getChildAt(it)) as SplitViewHolder).thumbnail }
        // Thumbs render after layout, so this polls every 100 ms until each cell has a bitmap.
        waitUntil(stepMs = 100) { thumbs.all { it.drawable is BitmapDrawable } }
        assertFalse(thumbs.any { (it.drawable as BitmapDrawable).bitmap.isRecycled })
    }

    private fun RecyclerView.tap(position: Int) {
        val cell = findViewHolderForAdapterPosition(position)!!.itemView
        // The cell's left and top are relative to the RecyclerView, which is the frame
        // dispatchTouchEvent expects.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        start.idleFor(100)
    }

    @Test
    fun splitViewShowsLabelledThumbsFiltersEditsBookmarksAndGoesToATappedPage() {
        // commit writes at once, before the reader reads the theme while opening.
        ReaderUtils.prefs(start.context).edit().putString("THEME_MODE", "NIGHT").commit()
        val reader = start.open()
        // Page index 2 is the grid's label "3".
        reader.bookmark(2)
        reader.findViewById<TabLayout>(R.id.segmentControl).getTabAt(1)!!.select()
        start.idleFor(100)
        val controller = splitView(reader)
        val split = controller.get()
        val grid = split.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("1", "2", "3", "4"), grid.labels())
        val star = { at: Int -> (grid.findViewHolderForAdapterPosition(at) as SplitViewHolder).favImg.visibility }
        // Position 1, page "2", has no bookmark, and position 2, page "3", has one.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(star(1), star(2)))
        // thumbs are rendered in the reader's night colours: white paper turns black
        val thumb = (grid.findViewHolderForAdapterPosition(0) as SplitViewHolder).thumbnail
        // Pixel (1, 1) is white paper near the corner, so in night colours it reads opaque black.
        val corner = { (thumb.drawable as BitmapDrawable).bitmap.getPixel(1, 1) }
        waitUntil(stepMs = 100) { corner() == 0xFF000000.toInt() }
        assertEquals(0xFF000000.toInt(), corner())

        val tabs = split.findViewById<TabLayout>(R.id.segmentControl)
        // Tab 2 is the bonus filter.
        tabs.getTabAt(2)!!.select()
        start.idleFor(100)
        // the bonuses sit on pages 3 and 4
        assertEquals(listOf("3", "4"), grid.labels())
        // Tab 1 is the bookmark filter, and the lifecycle round trip checks that the choice
        // survives.
        tabs.getTabAt(1)!!.select()
        // the tab picked is still the one shown when the user comes back to the split view
        controller.pause().stop().restart().start().resume()
        start.idleFor(100)
        // Only page "3" is bookmarked.
        assertEquals(listOf("3"), grid.labels())
        // the bonus filter showed page 3 too: its thumb, recycled on the switch, is not shown again
        grid.assertThumbsDrawable()
        shadowOf(split).clickMenuItem(R.id.edit)
        grid.tap(0)
        // In edit mode, a tap selects the cell and shows the mask, and delete then removes the
        // bookmark from both the grid and the provider.
        assertEquals(View.VISIBLE, split.findViewById<View>(R.id.mask).visibility)
        shadowOf(split).clickMenuItem(R.id.delete)
        start.idleFor(100)
        assertEquals(0, grid.adapter!!.itemCount)
        assertTrue(reader.readerViewModel.readerModel.bookmarksProvider!!.bookmarks.isEmpty())

        // edit mode ends with the bookmark tab: in all the pages, a tap opens the page
        shadowOf(split).clickMenuItem(R.id.edit)
        tabs.getTabAt(0)!!.select()
        start.idleFor(100)
        // In the all-pages tab, position 1 is page index 1.
        grid.tap(1)
        assertTrue(split.isFinishing)
        assertEquals(1, reader.pdf().pspdffragment!!.pageIndex)
    }

    @Test
    fun bookmarkIsSavedAndLoadedAgain() {
        // This is the file where the bookmark provider keeps its bookmarks.
        val csv = File(start.context.filesDir, "ElvaviaBookmarksProvider.csv")
        // Back, followed by destroy, runs the reader's teardown, so the next open builds a new
        // reader that loads from the file.
        fun close() {
            start.reader.get().onBackPressedDispatcher.onBackPressed()
            start.idle()
            start.reader.pause().stop().destroy()
        }

        var reader = start.open()
        val button = reader.bookmark(1)
        assertEquals(reader.getString(R.string.READER_REMOVE_BOOKMARK), button.text)
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.badge).visibility)
        // Each line starts with the issue uid and the page index: uid "issue-1" and index 1 give
        // "issue-1_1,".
        assertTrue(csv.readText().startsWith("issue-1_1,"))
        close()

        reader = start.open()
        assertEquals(listOf(1), reader.readerViewModel.readerModel.bookmarksProvider!!.bookmarks.map { it.pageIndex })
        // the same button on the same page removes it
        assertEquals(reader.getString(R.string.READER_BOOKMARK), reader.bookmark(1).text)
        // After the removal, the file is rewritten with no lines.
        assertEquals("", csv.readText())
    }

    @Test
    fun rightToLeftArticleIsBookmarkedOnItsPageInReadingOrder() {
        val reader = start.open(rightToLeft = true)
        // Setting the mode directly skips the tab and goes into article mode.
        reader.readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
        // "Harbour lights return": the third page read, the second of the PDF
        reader.fragarticle!!.model.currentEntityIndex = 1
        start.idleFor(500)
        reader.findViewById<Button>(R.id.btn_bookmark).performClick()
        // as a bookmark set in the PDF view on that page, which the split view shows as page 3
        assertEquals(listOf(2), reader.readerViewModel.readerModel.bookmarksProvider!!.bookmarks.map { it.pageIndex })
    }

    @Test
    fun settingsPopupSavesLayoutTransitionAndDirectionAndRebuildsThePdfViewWithThem() {
        val reader = start.open()
        val pdf = reader.pdf()
        val before = pdf.pspdffragment!!
        // The page index before the rebuild is 2, and it is expected back afterwards.
        before.setPageIndex(2, false)
        shadowOf(reader).clickMenuItem(R.id.option)
        // The popup is the latest one shown on the application's context, and its settingsMode
        // view holds the choices.
        val picker = shadowOf(start.context).latestPopupWindow.contentView.findViewById<View>(R.id.settingsMode)
        // Each choice is found by the SDK's own label and clicked.
        listOf(sdk.pspdf__page_layout_double, sdk.pspdf__page_transition_continuous, sdk.pspdf__scroll_direction_vertical).forEach { picker.find(reader.getString(it))!!.performClick() }
        start.idleFor(100)

        val prefs = ReaderUtils.prefs(reader)
        // The choices are stored as enum names under these keys.
        assertEquals(listOf("DOUBLE", "CONTINUOUS", "VERTICAL"),
            listOf("LAYOUT_MODE", "SCROLL_MODE", "SCROLL_DIRECTION").map { prefs.getString(it, null) })
        val after = pdf.pspdffragment!!
        // A new inner fragment shows that the view was rebuilt with the new configuration instead
        // of being changed in place.
        assertNotSame(before, after)
        assertEquals(PageLayoutMode.DOUBLE, after.configuration.layoutMode)
        assertEquals(PageScrollMode.CONTINUOUS, after.configuration.scrollMode)
        assertEquals(PageScrollDirection.VERTICAL, after.configuration.scrollDirection)
        assertEquals(2, after.pageIndex)
    }

    /**
     * A depth-first search returns the first TextView in child order whose text matches exactly,
     * or null when there is none.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(text) } }
}
