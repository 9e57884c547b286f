// Stand-in tool: writes DLY containers (the format JNICore reads, see its comment) from a sample
// folder, for the local document server's issues and the tests' data.
package localserver

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.apache.pdfbox.rendering.PDFRenderer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/**
 * A sample folder holds `dly.properties` (uid, serial, leftToRight, summary), `pages.txt` (the
 * text of each PDF page, pages parted by a line `---`; a word such as `mailto:…` or `https://…`
 * becomes a link) and `xmlcontentv3/` (the article package's files).
 */
object DlyBuilder {
    private const val MARGIN = 36f
    private const val FONT_SIZE = 12f
    private const val LEADING = 18f
    private val LINK = Regex("[a-z]+:\\S+")

    /**
     * Writes [out] from [sample]: the PDF encrypted with [password] when one is given, read right to
     * left when [rightToLeft], without `xmlcontentv3.dat` unless [articles], with [uid] in place of
     * the folder's.
     */
    @JvmStatic
    @JvmOverloads
    fun build(
        sample: File, out: File, password: String? = null, rightToLeft: Boolean = false,
        articles: Boolean = true, uid: String? = null
    ): File {
        val properties = Properties()
        File(sample, "dly.properties").reader().use { properties.load(it) }
        password?.let { properties["password"] = it }
        uid?.let { properties["uid"] = it }
        if (rightToLeft) properties["leftToRight"] = "false"

        ZipOutputStream(out.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("dly.properties"))
            properties.store(zip.writer(), null)
            PDDocument().use { document ->
                File(sample, "pages.txt").readText().split(Regex("\\n---\\n")).forEach { document.addPage(page(document, it)) }
                val renderer = PDFRenderer(document)
                for (index in 0 until document.numberOfPages) {
                    zip.putNextEntry(ZipEntry("thumbnails/$index.jpg"))
                    ImageIO.write(renderer.renderImage(index, 0.25f), "jpg", zip)
                }
                password?.let {
                    document.protect(StandardProtectionPolicy(it, it, AccessPermission()).apply { encryptionKeyLength = 128 })
                }
                zip.putStored("document.pdf", ByteArrayOutputStream().also { document.save(it) }.toByteArray())
            }
            if (articles) {
                zip.putNextEntry(ZipEntry("xmlcontentv3.dat"))
                zip.write(zipFolder(File(sample, "xmlcontentv3")))
            }
        }
        return out
    }

    private fun page(document: PDDocument, text: String): PDPage {
        val page = PDPage(PDRectangle.A5)
        val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
        var y = page.mediaBox.height - MARGIN
        PDPageContentStream(document, page).use { content ->
            content.setFont(font, FONT_SIZE)
            text.trim().lines().forEach { line ->
                content.beginText()
                content.newLineAtOffset(MARGIN, y)
                content.showText(line)
                content.endText()
                var x = MARGIN
                line.split(" ").forEach { word ->
                    val width = font.getStringWidth(word) / 1000 * FONT_SIZE
                    if (LINK.matches(word)) page.annotations.add(PDAnnotationLink().apply {
                        rectangle = PDRectangle(x, y - 3, width, FONT_SIZE + 3)
                        action = PDActionURI().apply { uri = word }
                    })
                    x += width + font.getStringWidth(" ") / 1000 * FONT_SIZE
                }
                y -= LEADING
            }
        }
        return page
    }

    /** The PDF is stored uncompressed so that JNICore reads its blocks in place. */
    private fun ZipOutputStream.putStored(name: String, bytes: ByteArray) {
        putNextEntry(ZipEntry(name).apply {
            method = ZipEntry.STORED
            size = bytes.size.toLong()
            crc = CRC32().apply { update(bytes) }.value
        })
        write(bytes)
    }

    private fun zipFolder(folder: File): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            folder.walkTopDown().filter { it.isFile }.sorted().forEach {
                zip.putNextEntry(ZipEntry(it.relativeTo(folder).invariantSeparatorsPath))
                zip.write(it.readBytes())
            }
        }
    }.toByteArray()
}
