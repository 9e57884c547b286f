package com.pspdfkit.jetpack.compose

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.listeners.DocumentListener
import fragment.ComposePdfFragment
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentViewTest {

    @Test
    fun composedDocumentViewShowsTheDocumentAndReportsItsLoad() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val file = File(activity.cacheDir, "two-pages.pdf")
        PDDocument().use { pdf ->
            repeat(2) { pdf.addPage(PDPage()) }
            pdf.save(file)
        }
        val loaded = mutableListOf<PdfDocument>()
        val manager = DocumentManager(object : DocumentListener {
            override fun onDocumentLoaded(document: PdfDocument) {
                loaded += document
            }
        })
        val state = DocumentState(Uri.fromFile(file), com.pspdfkit.configuration.activity.PdfActivityConfiguration.Builder(activity).build())

        activity.setContentView(ComposeView(activity).apply { setContent { DocumentView(state, manager = manager) } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.pspdf__compose_fragment_container) as ComposePdfFragment
        assertSame(fragment, state.documentConnection)
        assertEquals(2, fragment.pdfFragment!!.pageCount)
        assertEquals(listOf(fragment.pdfFragment!!.document), loaded)
    }
}
