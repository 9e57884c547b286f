package com.elvavia.pdfreader.core.viewmodel

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.provider.xml.IndexParser
import com.elvavia.pdfreader.core.viewmodel.extension.addBookmark
import com.elvavia.pdfreader.core.viewmodel.extension.formatLabel
import com.elvavia.pdfreader.core.viewmodel.extension.loadBookMarks
import com.elvavia.pdfreader.core.viewmodel.extension.removeBookmarks
import com.elvavia.pdfreader.ui.SplitViewType
import localserver.DlyBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The rules the split view, bookmarks and filtered contents rest on, on the sample issue (4 pages). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderPagesRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val csv = File(context.filesDir, "ElvaviaBookmarksProvider.csv")

    private fun open(rightToLeft: Boolean = false): ReaderViewModel {
        JNICore.globalContext = context
        val dly = DlyBuilder.build(File("stubs/samples/issue-1"), folder.newFile(), rightToLeft = rightToLeft, uid = "issue-1")
        return ReaderViewModel(Uri.fromFile(dly))
    }

    @Test
    fun rightToLeftIssueMirrorsPagesArticlesLabelsAndThumbs() {
        assertEquals(3, ReaderUtils.indexForReadingDirection(0, 4, true))
        assertEquals(2, ReaderUtils.indexForReadingDirection(2, 4, false))
        assertEquals(0, ReaderUtils.indexForReadingDirection(0, 0, true))

        val model = open(rightToLeft = true)
        // articles on reading pages 2, 3 and 3-4 sit on PDF pages 2, 1 and 1-0
        assertEquals(listOf(listOf(2), listOf(1), listOf(1, 0)), model.xmlProvider!!.entities.map { it.pageIndex })
        // labels count pages in reading order: the last PDF page is the first one read
        assertEquals("Page 1", model.formatLabel(setOf(3)))
        assertEquals("Pages 1 - 2", model.formatLabel(setOf(2, 3)))
        assertEquals("Pages 2 - 3", open().formatLabel(setOf(1, 2)))

        // the split view's first cell renders the first page read, under the reader's label for it
        val split = SplitViewViewModel(model.readerModel)
        assertEquals(listOf(3, 2, 1, 0), (0..3).map { split.thumb(it).pageIndex })
        assertEquals(listOf("1", "2", "3", "4"), (0..3).map { split.thumb(it).label })
        // a bookmark on the second page read is the only cell of the bookmark filter
        model.addBookmark(1)
        split.filter = SplitViewType.BOOKMARK
        assertEquals(1, split.collectionSize(SplitViewType.BOOKMARK))
        assertEquals(2, split.thumb(0).pageIndex)
        assertEquals("2", split.thumb(0).label)
        assertTrue(split.thumb(0).hasBookmark)
    }

    @Test
    fun bookmarkFileKeepsEveryIssueAndLoadsTheCurrentOnes() {
        csv.writeText("ab12-cd34|issue-1_2,Page 2,2\nissue-2_1,Page 1,1\nissue-1_3,Page 3,null\n")
        val model = open()
        model.loadBookMarks()
        // another issue's bookmark and a line without a page stay out
        assertEquals(listOf(2), model.readerModel.bookmarksProvider!!.bookmarks.map { it.pageIndex })

        // each change rewrites the file: uuids lose their prefix, other issues' lines stay
        fun lines() = csv.readLines().map { it.substringBefore(',') + "," + it.substringAfterLast(',') }
        model.addBookmark(0)
        assertEquals(listOf("issue-1_2,2", "issue-2_1,1", "issue-1_0,0"), lines())
        model.removeBookmarks(setOf(2))
        assertEquals(listOf("issue-2_1,1", "issue-1_0,0"), lines())
        assertEquals(listOf(csv.name), context.filesDir.list()!!.filter { it.startsWith(csv.name) })
    }

    @Test
    fun filteredTocListsTheArticlesStartingOnTheShownPages() {
        val rxe = RxeViewModel(open().xmlProvider!!, Uri.EMPTY)
        fun ids(pages: Set<Int>) = JSONObject(rxe.filteredToc(pages)).getJSONArray("entities").let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("id") }
        }
        // "The Saturday market" runs on pages 3-4: it is listed on page 3 only
        assertEquals(listOf("2", "3"), ids(setOf(2)))
        assertEquals(listOf("1"), ids(setOf(1, 3)))
        assertEquals(emptyList<String>(), ids(emptySet()))

        // an article whose index zone names no page has no pages, and starts on none
        val index = IndexParser()
        index.parse("""<index><entity><entityMetadata><identifier>4</identifier><type>story</type><section>News</section></entityMetadata>
            <zones><zone width="10" height="10"/></zones></entity></index>""".toByteArray())
        assertEquals(listOf(emptyList<Int>()), index.entities.map { it.pageIndex })
        rxe.provider.entities += index.entities
        assertEquals(listOf("2", "3"), ids(setOf(2)))
    }
}
