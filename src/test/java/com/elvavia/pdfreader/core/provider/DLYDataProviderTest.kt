/*
 * Builds .dly containers from a sample issue folder into a temporary folder and opens each one
 * through DLYDataProvider. It then checks what the layers built on that provider report.
 * DlyPdfDataProvider hands the PDF and its password to the PDF SDK, and DlyXmlDataProvider reads
 * the article package. A missing or damaged file must give a closed archive whose getters answer
 * null, zero or empty.
 */
package com.elvavia.pdfreader.core.provider

import android.app.Application
import android.net.Uri
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocumentLoader
import localserver.DlyBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
class DLYDataProviderTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Resolved against the directory the tests run from. DlyBuilder packs its content into a
     * container, with an optional password, reading direction, article package and uid.
     */
    private val sample = File("stubs/samples/issue-1")

    private fun open(file: File) = DLYDataProvider(WeakReference(Uri.fromFile(file)))

    @Test
    fun opensTheSampleIssueWithItsThumbnailsBarcodeAndArticles() {
        val dly = open(DlyBuilder.build(sample, folder.newFile("issue.dly"), password = "secret"))
        assertTrue(dly.isOpen())
        // Built with a password, so the container counts as encrypted.
        assertFalse(dly.isUnCrypted())
        assertEquals("LCE-ISSUE-0001", dly.documentUid())
        assertFalse(dly.isRightToLeft)
        assertEquals(1, dly.tocPage)
        // Thumbnails are indexed from 0: index 3 is the fourth and last page, and index 4 is past
        // the end and gives null.
        assertTrue(dly.getThumbnail(3)!!.width > 0)
        assertNull(dly.getThumbnail(4))
        assertNotNull(dly.barcode)

        // The reader hands the PDF and its password to the PDF SDK.
        val pdf = DlyPdfDataProvider(dly)
        assertEquals("secret", pdf.password)
        // The provider itself is the data of the DocumentSource, so the SDK reads the PDF bytes
        // through it. The page count and uid come from that PDF.
        val document = PdfDocumentLoader.openDocument(ApplicationProvider.getApplicationContext(), DocumentSource(pdf, pdf.password))
        assertEquals(4, document.pageCount)
        assertEquals("LCE-ISSUE-0001", document.uid)

        val xml = DlyXmlDataProvider(dly)
        assertTrue(xml.hasToc)
        assertEquals(listOf("1", "2", "3"), xml.entities.map { it.id })
        // Page indices are 0-based: the third article, printed on pages 3 and 4, lists 2 and 3.
        assertEquals(listOf(2, 3), xml.entities[2].pageIndex)
        // One entry per section, in the order the sections first appear across the entities.
        assertEquals(listOf("Opinion", "News"), xml.sections.map { it.section })
        assertTrue(String(xml.getSubFile("Entities/Entity2.xml")!!).contains("Harbour lights return"))
        // The image viewer asks from the zip's root with a leading slash, the article view without.
        val image = File(sample, "xmlcontentv3/Images/photo.png").readBytes()
        assertArrayEquals(image, xml.getSubFile("/Images/photo.png"))
        assertArrayEquals(image, xml.getSubFile("Images/photo.png"))
        // Asked for index.xml, the provider returns an empty array, not null.
        assertEquals(0, xml.getSubFile("index.xml")!!.size)
    }

    @Test
    fun rightToLeftIssueWithoutPasswordOrArticlePackage() {
        // No password and no article package, so the container is not encrypted and holds no
        // xmlcontentv3 content.
        val dly = open(DlyBuilder.build(sample, folder.newFile("rtl.dly"), rightToLeft = true, articles = false))
        assertTrue(dly.isOpen())
        assertTrue(dly.isUnCrypted())
        assertNull(DlyPdfDataProvider(dly).password)
        assertTrue(dly.isRightToLeft)
        // tocPage is 0 here, against 1 for the issue that has articles.
        assertEquals(0, dly.tocPage)

        val xml = DlyXmlDataProvider(dly)
        assertFalse(xml.checkHasXmlV3Content())
        assertFalse(xml.hasToc)
        assertTrue(xml.entities.isEmpty())
    }

    @Test
    fun missingOrDamagedFileGivesAClosedArchive() {
        val damaged = folder.newFile("damaged.dly").apply { writeText("not a container") }
        // The same checks run for a path that doesn't exist and for a file whose bytes are not a
        // container.
        for (file in listOf(File(folder.root, "missing.dly"), damaged)) {
            val dly = open(file)
            assertFalse(dly.isOpen())
            assertNull(dly.documentUid())
            assertNull(dly.getThumbnail(0))
            assertNull(dly.barcode)
            val pdf = DlyPdfDataProvider(dly)
            assertEquals(0L, pdf.size)
            // Reading 10 bytes at offset 0 from a closed archive gives an empty array.
            assertEquals(0, pdf.read(10, 0).size)
            assertNull(pdf.password)

            val xml = DlyXmlDataProvider(dly)
            assertNull(xml.startParse())
            // getSubFile answers a closed archive with an empty array rather than null.
            assertEquals(0, xml.getSubFile("toc.json")!!.size)
        }
    }

    @Test
    fun articlePackageWithoutTocIsReadFromIndexXml() {
        val copy = folder.newFolder("noToc").also { sample.copyRecursively(it) }
        // Without toc.json the provider reads index.xml instead, and hasToc turns false.
        File(copy, "xmlcontentv3/toc.json").delete()
        File(copy, "xmlcontentv3/index.xml").writeText(
            """<index>
              |<entity><entityMetadata><identifier>2</identifier><type>story</type><title>Harbour</title>
              |<section>News</section></entityMetadata>
              |<items><item><type>image</type><zones><zone page="3" pageWidth="400" pageHeight="600" width="100" height="50"/></zones></item>
              |<item><type>text</type><zones><zone page="3" pageWidth="400" pageHeight="600" width="200" height="100"/></zones></item></items></entity>
              |<entity><entityMetadata><identifier>9</identifier><type>advert</type><title>Ad</title></entityMetadata>
              |<items><item><type>text</type><zones><zone page="4" pageWidth="400" pageHeight="600" width="1" height="1"/></zones></item></items></entity>
              |</index>""".trimMargin()
        )
        val xml = DlyXmlDataProvider(open(DlyBuilder.build(copy, File(folder.root, "index.dly"))))
        assertFalse(xml.hasToc)
        // allentities keeps both index entities, while entities holds only the story.
        assertEquals(2, xml.allentities.size)
        val entity = xml.entities.single()
        assertEquals(listOf(2), entity.pageIndex)
        // Surfaces are width × height summed over the entity's zones: 100×50 + 200×100 = 25000.
        // The image zone alone gives the 5000 of firstImageSurface.
        assertEquals(25000f, entity.sumSurfaceEntity)
        assertEquals(5000f, entity.firstImageSurface)
        assertEquals(listOf(entity), xml.sections)
    }

    @Test
    fun parcelledProviderKeepsAnOpenHandleAndReopensAClosedOne() {
        val dly = open(DlyBuilder.build(sample, folder.newFile("issue.dly")))
        val parcel = Parcel.obtain()
        // Serialises the open provider. Each read below first rewinds the parcel to position 0.
        dly.writeToParcel(parcel, 0)

        parcel.setDataPosition(0)
        val copy = DLYDataProvider.createFromParcel(parcel)
        // While the first provider is open, the copy shares its archive handle.
        assertEquals(dly.getDlyArchive(), copy.getDlyArchive())

        dly.close()
        parcel.setDataPosition(0)
        // After close, the same parcel data yields a provider that opens the file again.
        val reopened = DLYDataProvider.createFromParcel(parcel)
        assertTrue(reopened.isOpen())
        assertEquals("LCE-ISSUE-0001", reopened.documentUid())
        parcel.recycle()
    }
}
