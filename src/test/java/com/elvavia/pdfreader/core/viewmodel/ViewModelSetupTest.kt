package com.elvavia.pdfreader.core.viewmodel

import android.app.Application
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.TocSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** What the reader's models take from the app: its context and the theme. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewModelSetupTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun filteredTocTakesItsBackgroundFromAThemeStyleWrittenWithSpaces() {
        JNICore.globalContext = context
        val theme = File(context.filesDir, "themes/issue").apply { mkdirs() }
        File(theme, "theme-style.css").writeText(".filtered-toc{color:#ffffff; background-color: #112233 }")
        val toc = TocViewModel(TocSize.FILTERED, "")
        toc.tocBackgroundColor(Uri.fromFile(theme))
        assertEquals(Color.parseColor("#112233"), toc.backgroundColor)
    }

    @Test
    fun readerModelWithoutTheAppContextSkipsItsSetup() {
        JNICore.globalContext = null
        assertNull(ReaderViewModel(Uri.EMPTY).xmlProvider)
    }
}
