package fr.jalrivex.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.test.core.app.ApplicationProvider
import com.elvavia.datamanager.CatalogManager
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.activity.SummaryActivity
import com.elvavia.hybridwebapp.webkit.HybridJSInterface
import com.elvavia.pdfreader.ui.ReaderStart
import com.google.firebase.FirebaseApp
import java.io.File
import java.net.URI
import java.net.URL
import kotlin.concurrent.thread
import localserver.DlyBuilder
import localserver.FrontService
import localserver.LocalServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as Android runs it, against the local server; README's start command runs it (it is no test, and the
 * test run leaves it out). Robolectric is Android: it creates the manifest's application after the library init
 * providers (Firebase's). This example does the rest of Android's part: the launcher activity, the web view's
 * page-loaded callback and the bridge calls of the front's script (Robolectric's web view runs no page), then prints what
 * the screen shows and saves screenshots in target/start/.
 */
@RunWith(AndroidHost::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // views really drawn, for the screenshots
class AppStart {

    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        val server = LocalServer(FrontService.httpsServer())
        FrontService(server)
        val sample = File("stubs/samples/issue-1")
        server.addIssue("1", DlyBuilder.build(sample, File(out, "1.dly")), free = true)
        server.addIssue("2", DlyBuilder.build(sample, File(out, "2.dly"), uid = "LCE-ISSUE-0002"), free = false)
        server.start()
        try {
            run()
        } finally {
            server.stop()
        }
    }

    private fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granted by Android at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // A device always has a screen brightness setting
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        println("Application ${app.javaClass.name}, Firebase apps ${FirebaseApp.getApps(app).map { it.name }}")

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val kiosk = Robolectric.buildActivity(type, launch).setup().get()
        val webView = kiosk.findViewById<WebView>(R.id.webView)
        val web = shadowOf(webView)
        show(kiosk, "1-launched")
        waitFor { web.lastLoadedUrl != null || shadowOf(app).shownToasts.isNotEmpty() }
        show(kiosk, "2-front-downloaded")
        val index = web.lastLoadedUrl ?: return

        // The web view has loaded the page
        web.webViewClient.onPageStarted(webView, index, null)
        web.webViewClient.onPageFinished(webView, index)
        show(kiosk, "3-page-loaded")

        // The front's script (its index.html), on the web view's bridge thread
        val bridge = web.getJavascriptInterface("Android") as HybridJSInterface
        val env = File(File(URI(index)).parentFile, "env.js").readText()
        val phenixUrl = JSONObject(env.substringAfter("=").substringBeforeLast(";")).getString("phenix_url")
        page(webView, "defineDeviceToken") {
            bridge.defineDeviceToken(JSONObject().put("phenix_url", phenixUrl).put("app_id", 370).put("phenix_api_key", "local").toString())
        }
        val info = JSONObject(web.lastEvaluatedJavascript.substringAfter("componentFn('").substringBeforeLast("');"))
        val store = JSONObject().put("id", "1").put("label", "Main")
        page(webView, "tokenChange") {
            bridge.tokenChange(JSONObject().put("token", info.getString("device_token")).put("isAuthentified", false)
                .put("storeSelected", store).toString())
        }
        val issues = JSONArray(URL(phenixUrl + "issues").readText())
        println("Page → GET ${phenixUrl}issues: $issues")
        page(webView, "libraryIssues") { bridge.libraryIssues() }
        val first = JSONObject().put("issues_data", JSONArray().put(issues.getJSONObject(0))).toString()
        page(webView, "documentMainAction: Download") { bridge.documentMainAction(first) }
        waitFor { CatalogManager.getDefault(app).allMetadata.optJSONObject(0)?.optDouble("state") == 2.0 }
        println("Catalog on the device: ${CatalogManager.getDefault(app).allMetadata}")
        show(kiosk, "4-issue-downloaded")
        page(webView, "documentMainAction: Read") { bridge.documentMainAction(first) }
        reader(shadowOf(app).nextStartedActivity)
        page(webView, "documentSummaryAction") { bridge.documentSummaryAction("""{"puc":1,"issue_id":1}""") }
        val summary = Robolectric.buildActivity(SummaryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val summaryUrl = shadowOf(summary.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        println("Opened SummaryActivity on $summaryUrl, which answers:\n${URL(summaryUrl).readText()}")
    }

    /** The reader as Android starts it: its loading screen answers, then it shows the issue and its bonus remotes. */
    private fun reader(intent: Intent) {
        println("Opened ${intent.component?.className}")
        val reader = ReaderStart.launchReader(intent).get()
        val root = reader.window.decorView as ViewGroup
        val remotes = { (0 until root.childCount).map(root::getChildAt).filterIsInstance<Button>().map { it.text } }
        waitFor { remotes().isNotEmpty() }
        println("[5-reader] page ${reader.fragpdf?.pspdffragment?.pageIndex}; bonus remotes: ${remotes()}")
        save(reader, "5-reader")
    }

    /** Runs a call of the page's script on a thread of its own, as the web view's bridge does; prints what the app answered. */
    private fun page(webView: WebView, call: String, script: () -> Unit) {
        val before = shadowOf(webView).lastEvaluatedJavascript
        thread(name = "JavaBridge") { script() }.join()
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        println("Page → Android.$call")
        if (js != before) println("  app → page: ${js.substringAfter("window.").substringBefore(".")}(${js.substringAfter("componentFn('").substringBeforeLast("');")})")
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints what the screen shows and saves it. */
    private fun show(activity: Activity, step: String) {
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        val progress = activity.findViewById<ProgressBar>(R.id.distProgress)
        val toasts = shadowOf(activity.application).shownToasts.map { toast: Toast ->
            toast.view?.findViewById<TextView>(R.id.text)?.text
        }
        println("[$step] web view: ${web.lastLoadedUrl}; launch screen: ${visibility(activity.findViewById(R.id.launchScreen))}; " +
            "dist progress: ${visibility(progress)} ${progress.progress}%; toasts: $toasts")
        save(activity, step)
    }

    /** Saves what the activity shows as target/start/<step>.png. */
    private fun save(activity: Activity, step: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$step.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun visibility(view: View) = if (view.visibility == View.VISIBLE) "shown" else "hidden"
}
