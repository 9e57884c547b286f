package com.elvavia.hybridwebapp.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.Setting
import com.elvavia.hybridwebapp.SettingBundle
import com.elvavia.hybridwebapp.SettingType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OtherWebActivityTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun modalPageLoadsItsUrlHidesTheWaitingViewAndClosesOnCloseHelp() {
        val intent = Intent(context, OtherWebActivity::class.java)
            .putExtra(OtherWebActivity.KEY_URL_TO_LOAD, "https://delivery.example/help.html")
        val activity = Robolectric.buildActivity(OtherWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val web = shadowOf(webView)
        assertEquals("https://delivery.example/help.html", web.lastLoadedUrl)

        val waitingView = activity.findViewById<View>(R.id.waitingView)
        web.webViewClient.onPageStarted(webView, web.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, waitingView.visibility)
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        assertEquals(View.GONE, waitingView.visibility)

        (web.getJavascriptInterface("android_interface") as OtherWebActivity.JSInterface).closeHelp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun summaryLoadsTheTocOfItsPucAndDocument() {
        AppSetting.applySettingBundle(context, SettingBundle(Setting("front", 370, SettingType.APP_BUNDLE)))
        val intent = Intent(context, SummaryActivity::class.java)
            .putExtra(SummaryActivity.KEY_PUC, 3)
            .putExtra(SummaryActivity.KEY_DOC_ID, 456)
        val activity = Robolectric.buildActivity(SummaryActivity::class.java, intent).setup().get()
        assertEquals(
            "https://delivery.example/services/fidji/370/anonymous/webview/toc-basic/3/456",
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        )
    }
}
