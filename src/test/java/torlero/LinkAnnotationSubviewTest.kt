/*
 * Builds a two-page PDF with PDFBox, opens it with the PDF SDK and lays a page view out at half
 * size. It then checks where the link subview draws the first page's link, that a newer load
 * disposes a running one, and that nothing is drawn after recycle. The io scheduler is replaced
 * for the test, and the @After reset puts the plugins back for the tests that follow.
 */
package torlero

import actions.ActionResolverHolder
import android.app.Activity
import android.app.Application
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.view.View
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocumentLoader
import formatting.AnnotationFormatter
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pageview.DefaultPageAnnotationSource
import pageview.DefaultPageStateProvider
import pageview.PdfPageView
import pageview.PdfViewController
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkAnnotationSubviewTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun linksOfTheBoundPageAreDrawnWhereThePageShowsThem() {
        // Trampoline runs io work on the calling thread, so each load's work is done by the time
        // the main looper is idled.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A 200 x 300 point page with a link over its bottom-left corner, and a page without links.
        val file = File(activity.cacheDir, "link.pdf")
        PDDocument().use { pdf ->
            val page = PDPage(PDRectangle(200f, 300f))
            page.annotations.add(PDAnnotationLink().apply {
                // PDF coordinates start at the bottom left, so 0,0 to 50,30 covers the page's
                // bottom-left corner.
                rectangle = PDRectangle(0f, 0f, 50f, 30f)
                action = PDActionURI().apply { uri = "https://example.org/" }
            })
            pdf.addPage(page)
            pdf.addPage(PDPage(PDRectangle(200f, 300f)))
            pdf.save(file)
        }
        val document = PdfDocumentLoader.openDocument(activity, Uri.fromFile(file))
        val configuration = PdfConfiguration.Builder().build()
        // Shown at half size: the page fills 100 x 150 pixels.
        val pageView = PdfPageView(activity)
        pageView.bind(document, 0, configuration, emptyList())
        pageView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
        // 100 x 150 pixels for a 200 x 300 point page gives a scale of 0.5 on both axes.
        pageView.layout(0, 0, 100, 150)

        val subview = LinkAnnotationSubview(pageView, ActionResolverHolder(null), DefaultPageStateProvider(),
            DefaultPageAnnotationSource(), configuration, AnnotationFormatter())
        subview.state = PdfViewController(document, 0)
        subview.loadLinkAnnotations()
        shadowOf(Looper.getMainLooper()).idle()

        val drawn = mutableListOf<RectF>()
        // This Canvas subclass records each drawRect call; each rect is copied so the recorded
        // value holds even if the caller reuses its RectF.
        val canvas = object : Canvas() {
            override fun drawRect(rect: RectF, paint: Paint) {
                drawn += RectF(rect)
            }
        }
        assertTrue(subview.drawLinks(canvas))
        // Half scale with the y axis flipped: x 0..50 becomes 0..25, and y 0..30 from the bottom
        // of 300 becomes view y (300 − 30) × 0.5 = 135 down to 300 × 0.5 = 150.
        assertEquals(listOf(RectF(0f, 135f, 25f, 150f)), drawn)

        // a load of the next page while this one's still runs: only the newer one lands
        subview.loadLinkAnnotations()
        // Keeps the first load's subscription so the test can check that it is disposed once the
        // second load starts.
        val running = subview.subscription!!
        subview.state = PdfViewController(document, 1)
        subview.loadLinkAnnotations()
        assertTrue(running.isDisposed)
        shadowOf(Looper.getMainLooper()).idle()
        // The second page has no links, so false shows that the newer load's result is the one
        // that landed.
        assertFalse(subview.drawLinks(canvas))

        subview.recycle()
        // After recycle, drawing reports no links even though a page had been loaded.
        assertFalse(subview.drawLinks(canvas))
    }
}
