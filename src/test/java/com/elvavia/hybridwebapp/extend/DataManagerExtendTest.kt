package com.elvavia.hybridwebapp.extend

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elvavia.datamanager.CatalogManager
import com.elvavia.datamanager.DLYDocument
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingMode
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.webkit.Store
import com.elvavia.hybridwebapp.webkit.Token
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import localserver.DlyBuilder
import localserver.LocalServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataManagerExtendTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = LocalServer().start()
    private lateinit var dly: ByteArray
    private lateinit var catalog: CatalogManager
    private val states = mutableListOf<Float>()

    @Before
    fun setUp() {
        val setting = Setting("https://store.example/std/v3/dist.zip", 370, SettingType.PACKAGED)
        AppSetting.applySettingBundle(context, SettingBundle(setting, setting, setting), SettingMode.PROD)
        AppSetting.applyPhenixSettings(server.url, "key")
        Document.documentsFolderRootPath = "file://" + context.filesDir.path + "/"
        val issue = DlyBuilder.build(File("stubs/samples/issue-1"), File(context.cacheDir, "issue.dly"))
        dly = issue.readBytes()
        server.addIssue("11", issue, free = true)
        server.addIssue("12", issue, free = false)
        catalog = CatalogManager.getDefault(context)
        catalog.addObserver { _, doc -> states.add((doc as DLYDocument).statusValue) }
    }

    @After
    fun tearDown() = server.stop()

    private fun issueJson(id: Int) = JSONObject(
        """{"issues_data":[{"issue_id":$id,"issue_title":"$id","cover_url":"${server.url}covers/$id"}]}"""
    )

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun freeIssueIsDownloadedStoredAndListedAcrossARestart() {
        val doc = catalog.get(issueJson(11))!!
        doc.downloadWithToken(Token("anonymous-1", false, Store("1", "Main")))
        assertTrue(catalog.inDownloading.contains(doc))
        waitFor { doc.checkReadable() }

        assertArrayEquals(dly, doc.filePath!!.readBytes())
        assertTrue(File(context.filesDir, "11.jpg").length() > 0)
        assertEquals(2f, states.last())
        assertTrue(catalog.inDownloading.isEmpty())

        val restarted = CatalogManager(Document.documentsFolderRootPath!!)
        val listed = restarted.alllMetadata.getJSONObject(0)
        assertEquals(11, listed.getInt("issue_id"))
        assertEquals(2.0, listed.getDouble("state"), 0.0)
        assertTrue(restarted.get(issueJson(11))!!.checkReadable())

        catalog.delete(doc)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(doc.file.exists() || File(context.filesDir, "11.jpg").exists() || doc.metadataFile.exists())
        assertEquals(0, catalog.alllMetadata.length())
        assertEquals(0f, states.last())
    }

    @Test
    fun paidIssueIsRefusedUntilTheTokenBoughtIt() {
        val token = Token("user-1", true, Store("1", "Main"))
        val doc = catalog.get(issueJson(12))!!
        doc.downloadWithToken(token)
        waitFor { doc.statusValue == -1f }
        assertEquals(403, doc.downloader!!.error!!.code)
        assertEquals(-1f, states.last())
        assertFalse(File(context.filesDir, "12.dly.tmp").exists() || doc.checkReadable())

        doc.cancelDownload()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(doc.downloader)
        assertEquals(0, catalog.alllMetadata.length())

        server.addPurchase("user-1", "12")
        val again = catalog.get(issueJson(12))!!
        again.downloadWithToken(Token("anonymous-1", false, Store("1", "Main")))
        waitFor { again.statusValue == -1f }
        assertTrue(catalog.get(issueJson(12)) === again)
        again.downloadWithToken(token)
        waitFor { again.checkReadable() }
    }

    @Test
    fun unreachableServerFailsTheDownload() {
        val closedPort = ServerSocket(0).use { it.localPort }
        AppSetting.applyPhenixSettings("http://127.0.0.1:$closedPort/", "key")
        val doc = catalog.get(issueJson(11))!!
        doc.downloadWithToken(Token("anonymous-1", false, Store("1", "Main")))
        waitFor { doc.statusValue == -1f }
        assertEquals("OTHER_EXCEPTION", doc.downloader!!.error!!.type)
        assertTrue(catalog.inDownloading.isEmpty())
    }

    @Test
    fun cancelStopsTheDownloadAndRemovesThePartialFile() {
        val release = CountDownLatch(1)
        server.handle("/slow/") { exchange ->
            exchange.sendResponseHeaders(200, dly.size.toLong())
            exchange.responseBody.write(dly, 0, dly.size / 2)
            exchange.responseBody.flush()
            release.await()
            exchange.close()
        }
        AppSetting.applyPhenixSettings(server.url + "slow/", "key")
        val doc = catalog.get(issueJson(11))!!
        doc.downloadWithToken(Token("anonymous-1", false, Store("1", "Main")))
        val partial = File(context.filesDir, "11.dly.tmp")
        waitFor { doc.statusValue > 0f && partial.exists() }

        doc.cancelDownload()
        release.countDown()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(partial.exists() || doc.file.exists())
        assertEquals(0f, doc.statusValue)
        assertTrue(catalog.inDownloading.isEmpty())
        assertEquals(0, catalog.alllMetadata.length())
    }
}
