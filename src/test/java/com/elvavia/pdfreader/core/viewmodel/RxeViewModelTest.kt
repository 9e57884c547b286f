/*
 * Checks how RxeViewModel maps PDF page indices and article indices to the articles of the sample
 * issue's package, built into a temporary .dly.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.app.Application
import android.net.Uri
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import localserver.DlyBuilder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RxeViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun articlesFollowPdfPagesWithinTheirRange() {
        val dly = DlyBuilder.build(File("stubs/samples/issue-1"), folder.newFile("issue.dly"))
        val provider = DlyXmlDataProvider(DLYDataProvider(WeakReference(Uri.fromFile(dly))))
        val model = RxeViewModel(provider, Uri.EMPTY)
        // page index 2 holds articles 2 and 3: the first of them is shown
        model.currentPdfPageIndex = 2
        assertEquals(1, model.currentEntityIndex)
        // a page without articles keeps the current one
        model.currentPdfPageIndex = 0
        assertEquals(1, model.currentEntityIndex)
        // An index past the end goes to the last article, index 2.
        model.currentEntityIndex = 9
        assertEquals(2, model.currentEntityIndex)
        // entityAt clamps the same way: 9 gives the last article and -1 the first.
        assertEquals("3", model.entityAt(9)?.id)
        assertEquals("1", model.entityAt(-1)?.id)

        // With only one article left, a fresh model still finds it at index 0.
        provider.entities = provider.entities.take(1)
        assertEquals("1", RxeViewModel(provider, Uri.EMPTY).entityAt(0)?.id)
    }
}
