/*
 * Runs under AndroidHost, so the manifest's application and its content providers exist before the
 * test starts. Checks the settings that the start leaves, then calls onCreate again by hand to
 * play later starts and verify that the v2 files go only on the first one.
 */
package fr.jalrivex.app

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.SettingMode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidHost::class)
class LCEApplicationTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun startAppliesTheDefaultModeAndDeletesTheV2FilesOnlyOnce() {
        assertTrue(app is LCEApplication)
        assertEquals(SettingMode.PROD, AppSetting.settingMode)
        // Pairing the URL with the app id checks both values in one assertion.
        assertEquals("https://store.example/std/v3/dist.zip" to 370, AppSetting.distDwlUrl to AppSetting.appId)
        assertEquals("file:${app.applicationInfo.dataDir}/ALL_DIST/370/PROD/dist/index.html", AppSetting.frontUrl(true))
        assertEquals("file://${app.filesDir.path}/", Document.documentsFolderRootPath)

        // The first start after an update from v2: its covers and issues are still there
        app.getSharedPreferences("RETROCOMPATIBILITY", Context.MODE_PRIVATE).edit().clear().commit()
        val v2 = listOf("1.jpg", "1.dly").map { File(app.filesDir, it).apply { writeText("v2") } }
        val other = File(app.filesDir, "notes.txt").apply { writeText("kept") }
        // The RETROCOMPATIBILITY preferences were cleared just before, so this start counts as the
        // first one after the update.
        app.onCreate()
        assertFalse(v2.any { it.exists() })
        // Only the v2 names go; any other file in filesDir is kept.
        assertTrue(other.exists())

        // The next starts keep what v3 downloaded
        val v3 = listOf("2.jpg", "2.dly").map { File(app.filesDir, it).apply { writeText("v3") } }
        // The preferences are not cleared this time, so this start must leave the newly written
        // files in place.
        app.onCreate()
        assertTrue(v3.all { it.exists() })
    }
}
