/*
 * Checks how AppSetting turns the chosen setting into the page URL the kiosk loads and the zip URL
 * it downloads. A packaged setting points at the unzipped dist under the app's data directory, in
 * a folder keyed by app id and mode. A deployed website URL gets the app id as a query parameter.
 * A version read from a loaded page URL only shows up in frontUrl(false). reset switches the mode
 * on the bundle that applySettingBundle stored, so it must come after it.
 */
package com.elvavia.hybridwebapp

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSettingTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun packagedSettingServesTheUnzippedDistOfTheMode() {
        // There is one entry per mode, in the order PROD, BETA, PREPROD, as the URLs picked after
        // each mode change show.
        val bundle = SettingBundle(
            Setting("https://store.example/std/v3/dist.zip", 370, SettingType.PACKAGED),
            Setting("https://store-beta.example/std/v3/dist.zip", 370, SettingType.PACKAGED),
            Setting("https://store-preprod.example/std/v3/dist.zip", 370, SettingType.PACKAGED)
        )
        AppSetting.applySettingBundle(context, bundle, SettingMode.PROD)
        val dataDir = context.applicationInfo.dataDir
        // The path is dataDir/ALL_DIST/<app id 370>/<mode PROD>/dist/index.html, prefixed with
        // file:.
        assertEquals("file:$dataDir/ALL_DIST/370/PROD/dist/index.html", AppSetting.frontUrl(true))
        assertEquals("https://store.example/std/v3/dist.zip", AppSetting.distDwlUrl)

        // reset keeps the stored bundle and only changes the mode, so the dist path and the
        // download URL both follow the beta entry.
        AppSetting.reset(SettingMode.BETA)
        assertEquals("file:$dataDir/ALL_DIST/370/BETA/dist/index.html", AppSetting.frontUrl(false))
        assertEquals("https://store-beta.example/std/v3/dist.zip", AppSetting.distDwlUrl)
    }

    @Test
    fun deployedSettingAddsTheAppIdAndTheStoredVersionWhenOffline() {
        // A deployed front keeps its URL as given and gets ?appid=12 from the second argument.
        AppSetting.applyWebsiteUrl(context, "https://front.example/", 12)
        AppSetting.reset(SettingMode.PROD)
        assertEquals("https://front.example/?appid=12", AppSetting.frontUrl(true))

        // Only a URL ending in index.html counts as carrying a version: 1.4.0 is taken from it and
        // true is returned, while the main.js URL returns false.
        assertEquals(true, AppSetting.extractWebsiteVersionFromUrl("https://front.example/1.4.0/index.html"))
        assertEquals(false, AppSetting.extractWebsiteVersionFromUrl("https://front.example/1.4.0/main.js"))
        // With false, the stored version sits between the base URL and the query. With true, the
        // base URL stays as it was.
        assertEquals("https://front.example/1.4.0/?appid=12", AppSetting.frontUrl(false))
        assertEquals("https://front.example/?appid=12", AppSetting.frontUrl(true))
    }
}
