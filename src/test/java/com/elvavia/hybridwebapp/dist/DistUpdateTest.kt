/*
 * Runs the kiosk against a local HTTPS server that serves the dist from a temporary copy of
 * stubs/front. It checks the download and unzip, the update by ETag, and the fallback when the
 * server is gone. Each test edits its own copy, so changing index.html changes what the server
 * hands out next. kiosk() builds the activity and blocks until it loads a URL or shows a new
 * toast, because the dist download finishes later.
 */
package com.elvavia.hybridwebapp.dist

import android.app.Application
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.activity.HybridActivity
import fr.jalrivex.app.AndroidHost
import fr.jalrivex.app.waitUntil
import java.io.File
import java.nio.file.Files
import localserver.FrontService
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The kiosk's start against the local server of https://store.example/std/v3/dist.zip. */
@RunWith(AndroidHost::class)
class DistUpdateTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val front = Files.createTempDirectory("front").toFile().also { File("stubs/front").copyRecursively(it) }
    /**
     * This is where the kiosk unpacks the prod dist for app id 370, and index is the file URL it
     * loads from there.
     */
    private val dist = File(app.applicationInfo.dataDir, "ALL_DIST/370/PROD/dist")
    private val index = "file:$dist/index.html"
    private var server: LocalServer? = null

    private fun serve() {
        // FrontService registers its handlers on the server before start.
        server = LocalServer(FrontService.httpsServer()).also { FrontService(it, front) }.start()
    }

    @After
    fun stop() {
        server?.stop()
        front.deleteRecursively()
    }

    /** Launches the kiosk, and waits until it loads a page or toasts. */
    private fun kiosk(): HybridActivity {
        // Counting toasts before the launch lets the wait tell a new toast from ones left by an
        // earlier kiosk in the same test.
        val toasts = shadowOf(app).shownToasts.size
        val kiosk = Robolectric.buildActivity(HybridActivity::class.java).setup().get()
        // Waits up to 30 s. If only a toast came, loaded is still null afterwards.
        waitUntil(30_000) { kiosk.loaded != null || shadowOf(app).shownToasts.size != toasts }
        return kiosk
    }

    private val HybridActivity.loaded get() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun firstStartDownloadsUnzipsAndShowsTheFront() {
        serve()
        val kiosk = kiosk()
        assertEquals(index, kiosk.loaded)
        assertEquals(File(front, "index.html").readText(), File(dist, "index.html").readText())
        assertEquals(View.GONE, kiosk.findViewById<View>(R.id.distProgress).visibility)
    }

    @Test
    fun sameETagKeepsTheFrontAndAChangedOneReplacesIt() {
        serve()
        kiosk()
        // dist.zip is kept next to the unpacked dist. Its modification time shows whether it was
        // downloaded again.
        val zip = File(dist.parentFile, "dist.zip")
        zip.setLastModified(0)
        assertEquals(index, kiosk().loaded)
        // The unchanged front keeps its ETag, so the zip is not written again and its time stays
        // 0.
        assertEquals(0, zip.lastModified())

        // Editing the front changes its ETag, so the next start downloads a new zip and unpacks
        // the new index.html.
        File(front, "index.html").appendText("<!-- new -->\n")
        assertEquals(index, kiosk().loaded)
        assertTrue(zip.lastModified() > 0)
        assertEquals(File(front, "index.html").readText(), File(dist, "index.html").readText())
    }

    @Test
    fun unreachableServerShowsTheUnpackedFrontOrToastsWithoutOne() {
        // With no server running and nothing unpacked, no page loads and the kiosk toasts
        // distInitFailed.
        assertNull(kiosk().loaded)
        val toast = shadowOf(app).shownToasts.last().view!!.findViewById<TextView>(R.id.text)
        assertEquals(app.getString(R.string.distInitFailed), toast.text.toString())

        serve()
        kiosk()
        // Once a dist is unpacked, a start with the server stopped still loads it.
        server!!.stop()
        assertEquals(index, kiosk().loaded)
    }
}
