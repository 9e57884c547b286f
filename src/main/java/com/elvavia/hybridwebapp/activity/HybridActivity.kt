/*
 * Hosts a hybrid web app in a WebView and serves as the native side of its JavaScript bridge.
 * onCreate sets up views, WebView settings, the catalog observer and app-wide activity lifecycle
 * callbacks. Each onResume may ask for notification permission, then starts a network check.
 * onInternetAccessChecked either updates a packaged distribution through TaskManager or loads the
 * front URL directly, and the load callbacks hide the launch screen and forward any deep link to
 * JavaScript. The load decision rests on hybridLoaded, previousOnlineState, forceReloadAfterCheck
 * and the persisted appInCache flag, and page transitions use a screenshot image laid over the
 * WebView.
 */
package com.elvavia.hybridwebapp.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.elvavia.datamanager.CatalogManager
import com.elvavia.datamanager.DLYDocument
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.SettingType
import com.elvavia.hybridwebapp.analytics.CommonData
import com.elvavia.hybridwebapp.analytics.JSDataLogger
import com.elvavia.hybridwebapp.dist.LocalDistUpdateCallback
import com.elvavia.hybridwebapp.dist.TaskManager
import com.elvavia.hybridwebapp.dist.UpdateMode
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.task.HybridAccessCheckTask
import com.elvavia.hybridwebapp.task.InternetAccessCallback
import com.elvavia.hybridwebapp.tools.HybridAppBonus
import com.elvavia.hybridwebapp.tools.HybridAppReader
import com.elvavia.hybridwebapp.tools.displayRXEThemeVersion
import com.elvavia.hybridwebapp.tools.styledToastMessage
import com.elvavia.hybridwebapp.webkit.HybridAnimationType
import com.elvavia.hybridwebapp.webkit.HybridJSInterface
import com.elvavia.hybridwebapp.webkit.HybridNativeInterface
import com.elvavia.hybridwebapp.webkit.HybridWebViewClient
import com.elvavia.hybridwebapp.webkit.Token
import com.elvavia.hybridwebapp.webkit.URLResponse
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.ui.ReaderActivity

import java.util.Observable
import java.util.Observer

import org.json.JSONObject

/**
 * Open for subclassing: subclasses can supply their own bridge through createJSInterface and react
 * to the notification permission answer through onNotifAuthRequested.
 */
open class HybridActivity : AppCompatActivity(), InternetAccessCallback, Observer, HybridNativeInterface,
        Application.ActivityLifecycleCallbacks, LocalDistUpdateCallback {

    /**
     * Matches the notification permission request with its answer in onRequestPermissionsResult.
     */
    private val REQUEST_CODE = 111

    /**
     * java.util.Observable notifies only while its changed flag is set, so the flag is set before
     * and cleared after each broadcast; every call therefore reaches each registered observer
     * once.
     */
    inner class TokenObservable : Observable() {
        internal fun newToken(token: Token) {
            setChanged()
            notifyObservers(token)
            clearChanged()
        }
    }

    /**
     * Assigned in onCreate; this activity observes it, so document status changes arrive in
     * update().
     */
    override lateinit var catalogMgr: CatalogManager
    /**
     * Built on first use, which happens when jsDataLogger is added to Logger in onCreate, before
     * setContentView; an overriding createJSInterface therefore runs before any view exists.
     */
    private val jsInterface: HybridJSInterface by lazy {
        createJSInterface()
    }
    /**
     * Shown while a network check or page load is running and hidden once loading ends or no
     * reload is needed.
     */
    private lateinit var launchScreen: View
    private lateinit var webView: WebView
    /**
     * Set to true only after loadWebApp calls loadUrl; together with forceReloadAfterCheck it
     * decides whether a later network check reloads the page.
     */
    private var hybridLoaded: Boolean = false
    /**
     * Updated when any activity of the app is created, started or resumed, and not changed on
     * pause, stop or destroy.
     */
    private var _currentActivity: Activity? = null
    private lateinit var screenShotView: ImageView
    /**
     * Starts as Undefined, so the first load differs from both Online and Offline and always loads
     * a URL.
     */
    private var previousOnlineState: OnlineState = OnlineState.Undefined
    private lateinit var sharedPref: SharedPreferences
    /**
     * Set by the refresh button and reset after every network check result, so it forces one
     * reload only.
     */
    private var forceReloadAfterCheck = false
    /**
     * Added to Logger in onCreate and removed in onDestroy.
     */
    private val jsDataLogger by lazy { JSDataLogger(jsInterface, reader) }

    override val reader: HybridAppReader by lazy {
        HybridAppReader(this)
    }

    /**
     * Built on first access; if the required classes are missing, the class loading error comes
     * back as a RuntimeException at that access.
     */
    override val bonus: HybridAppBonus by lazy {
            try {
                HybridAppBonus(this)
            } catch (e: NoClassDefFoundError) {
                throw RuntimeException("This application does not embed Bonuskit", e)
            } catch (e: ClassNotFoundException) {
                throw RuntimeException("This application does not embed Bonuskit", e)
            }
    }

    override val tokenChangeObservable = TokenObservable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Holds the appInCache flag.
        sharedPref = getSharedPreferences("HybridData", Context.MODE_PRIVATE)

        CommonData.reader = reader
        Logger.add(jsDataLogger)

        if (Document.documentsFolderRootPath == null) {
            Document.documentsFolderRootPath = "file://" + applicationContext.filesDir.path + "/"
        }

        setContentView(R.layout.activity_hybrid)
        webView = findViewById(R.id.webView)
        launchScreen = findViewById(R.id.launchScreen)

        // prevent touches during initialization
        launchScreen.setOnTouchListener { view, motionEvent -> true }

        // Must be assigned before any dist update callback can arrive, because those callbacks use
        // it.
        distProgress = findViewById(R.id.distProgress)

        setWebSettings()

        catalogMgr = CatalogManager.getDefault(applicationContext)
        catalogMgr.addObserver(this)

        // Registers for the lifecycle of every activity in the app, including this one; onDestroy
        // unregisters it.
        application.registerActivityLifecycleCallbacks(this)

        screenShotView = findViewById(R.id.screenShotView)
        // The WebView starts above the screenshot image; the animation code changes this order
        // later.
        webView.bringToFront()


        if (AppSetting.ENABLE_EASTEREGG_BUTTON) {
            enableEasterEgg()
        }
        if (AppSetting.ENABLE_REFRESH_BUTTON) {
            enableRefreshButton()
        }

        if (AppSetting.DISPLAY_RXE_THEME_VERSION) {
            val rxeVersionView = findViewById<TextView>(R.id.rxeVersion)
            displayRXEThemeVersion(this, rxeVersionView)
        }
    }

    /**
     * The flag makes the next check reload even when the app is already loaded.
     */
    private fun enableRefreshButton() {
        val button = findViewById<ImageButton>(R.id.refreshButton)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            forceReloadAfterCheck = true
            checkNetworkAccess()
        }
    }

    private fun enableEasterEgg() {
        val button = findViewById<ImageButton>(R.id.easterEggButton)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            openSettingsActivity()
        }
    }

    /**
     * The user agent ends with the app id, file URLs may reach any origin, and the bridge is
     * exposed to page scripts under the name "Android".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebSettings() {
        webView.settings.domStorageEnabled = true
        webView.settings.userAgentString = "com.elvavia.hybride.app.android." + AppSetting.appId
        webView.settings.allowFileAccess = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(jsInterface, "Android")
        webView.webViewClient = HybridWebViewClient(this)
    }

    protected open fun createJSInterface(): HybridJSInterface {
        return HybridJSInterface(this)
    }

    /**
     * Adds no extra URL handlers; subclasses can override it to add some.
     */
    override fun aditionnalUrlInsterception(): Map<String, (DLYDocument) -> URLResponse> {
        return mapOf()
    }

    /**
     * Parameters that are not DLYDocument are ignored. A failed download shows the downloader's
     * error message when there is one, and the generic message otherwise; either way the download
     * is cancelled. Any other status refreshes the library issues in JavaScript.
     */
    override fun update(observable: Observable?, param: Any?) {
        val document = param as? DLYDocument
        if (document != null) {
            if (document.statusValue == Document.FAILED) {
                document.downloader?.error?.let {
                    toastMessage("${getString(R.string.downloadFailed)}\n——————\n${it.localizedMessage}")
                    document.cancelDownload()
                    return
                }
                toastMessage(R.string.downloadFailed)
                document.cancelDownload()
            } else {
                jsInterface.libraryIssues()
            }
        }
    }

    /**
     * Runs on every resume, so coming back to the activity checks the network again and may
     * reload.
     */
    override fun onResume() {
        super.onResume()

        if (AppSetting.REQUEST_NOTIF_AUTHORIZATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
        checkNetworkAccess()
    }

    /**
     * Three outcomes: already granted reports true; already prompted once reports false without
     * asking again; otherwise the system prompt is shown and the answer arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            Log.d("Notifications", "PERMISSION ALREADY GRANTED")
            onNotifAuthRequested(true)
        } else if (AppSetting.alreadyRequestedNotifications) {
            Log.d("Notifications", "PERMISSION ALREADY PROMPTED")
            onNotifAuthRequested(false)
        } else {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
        }
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            AppSetting.alreadyRequestedNotifications = true
            if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Notifications", "PERMISSION GRANTED")
                onNotifAuthRequested(true)
            } else {
                Log.d("Notifications", "PERMISSION DENIED")
                onNotifAuthRequested(false)
            }
        }
    }

    /**
     * The launch screen covers the page while the check runs asynchronously; the result comes back
     * through onInternetAccessChecked.
     */
    private fun checkNetworkAccess() {
        launchScreen.visibility = View.VISIBLE
        HybridAccessCheckTask(this).execute()
    }

    /**
     * A loaded app without forced reload only hides the launch screen. Otherwise the packaged
     * setting starts a dist update and any other setting loads the web app. The force flag is
     * cleared after each result.
     */
    override fun onInternetAccessChecked(isOnline: Boolean) {
        if (hybridLoaded && !forceReloadAfterCheck) {
            launchScreen.visibility = View.GONE
        } else {
            if (AppSetting.settingType == SettingType.PACKAGED) {
                loadPackage(isOnline)
            } else {
                loadWebApp(isOnline, forceReloadAfterCheck)
            }
        }
        forceReloadAfterCheck = false
    }

    /**
     * The async result may arrive after the activity is finishing, in which case nothing loads.
     * When offline with nothing cached, the bundled offline page is shown in place of the app.
     */
    private fun safetyCheckBeforeLoad(isOnline: Boolean): Boolean {
        if (isFinishing || isDestroyed) {
            return false
        }
        if (!isOnline && !appInCache) {
            webView.loadUrl("file:///android_asset/offline_without_cache/index.html")
            return false
        }
        return true
    }

    /**
     * The callback is registered whether or not a new download starts. updateDist returning false
     * means a download is already running, and the progress bar is shown only for a new one.
     */
    private fun loadPackage(isOnline: Boolean) {
        if (!safetyCheckBeforeLoad(isOnline)) {
            return
        }

        TaskManager.addUpdateCallback(this, UpdateMode.ALL)
        if (!TaskManager.updateDist(UpdateMode.ALL, this)) {
            Log.d("HybridActivity", "Dist download already ongoing")
        } else {
            distProgress.visibility = View.VISIBLE
        }
    }

    /**
     * Example: first online call, Undefined differs from Online, so the cache is bypassed and the
     * online front URL loads. A later online resume without force only hides the launch screen.
     * Going offline, Offline differs from Online, so the default cache mode applies and the
     * offline URL loads.
     */
    private fun loadWebApp(isOnline: Boolean, forceReload: Boolean = false) {
        if (!safetyCheckBeforeLoad(isOnline)) {
            return
        }

        val onlineState = if (isOnline) OnlineState.Online else OnlineState.Offline
        if (previousOnlineState != onlineState || forceReload) {
            if (isOnline) {
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            } else {
                webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            }
            val url = AppSetting.frontUrl(isOnline)
            webView.loadUrl(url)
            hybridLoaded = true
            previousOnlineState = onlineState
        } else {
            launchScreen.visibility = View.GONE
        }
    }

    /**
     * Undoes each registration made in onCreate.
     */
    override fun onDestroy() {
        catalogMgr.deleteObserver(this)
        application.unregisterActivityLifecycleCallbacks(this)
        Logger.remove(jsDataLogger)
        super.onDestroy()
    }


    private lateinit var distProgress: ProgressBar

    /**
     * Progress may be reported from a background thread, so the bar is updated on the UI thread.
     */
    override fun onDistUpdateProgress(progress: Int) {
        runOnUiThread {
            distProgress.progress = progress
        }
    }

    /**
     * When an older local dist exists, it is loaded as online with a forced reload; otherwise the
     * user only sees a toast.
     */
    override fun onUpdateFailed(message: String, localDistExists: Boolean) {
        TaskManager.removeUpdateCallback(this, UpdateMode.ALL)
        runOnUiThread {
            distProgress.visibility = View.GONE
            if (localDistExists) {
                loadWebApp(true, true)
            } else {
                toastMessage(R.string.distInitFailed)
            }
        }
    }

    /**
     * Nothing is done while a downloaded update waits.
     */
    override fun onUpdateDownloadedAndWaiting() {
    }

    /**
     * Like a failed update with a local dist, an up-to-date dist is loaded online with a forced
     * reload.
     */
    override fun onLocalDistUpToDate() {
        TaskManager.removeUpdateCallback(this, UpdateMode.ALL)

        runOnUiThread {
            distProgress.visibility = View.GONE
            loadWebApp(true, true)
        }
    }
    /*
    HybridNativeInterface section
     */
    override val context: Context
        get() = this

    /**
     * Stored under "appInCache" with false as the default, so until it is set to true an offline
     * check shows the bundled offline page.
     */
    override var appInCache: Boolean
        get() = sharedPref.getBoolean("appInCache", false)
        set(value) {
            with(sharedPref.edit()) {
                putBoolean("appInCache", value)
                apply()
            }
        }

    override fun onWebViewLoadingStart() {
        launchScreen.visibility = View.VISIBLE
    }

    /**
     * The deep link is sent before the launch screen is hidden.
     */
    override fun onWebViewLoaded() {
        handleDeeplink()
        launchScreen.visibility = View.GONE
    }

    /**
     * Example: a URI with path "/issue/5" and query "a=1&b=x=y&c" sends
     * {"route":"/issue/5","params":{"a":"1","b":"x=y","c":""}} to openDeepLink. For repeated keys,
     * JSONObject.put keeps the last value.
     */
    private fun handleDeeplink() {
        val uri = intent.data
        if (uri != null) {
            val params = JSONObject()
            uri.path?.also {
                params.put("route", it)
            }
            uri.query?.also {
                val data = JSONObject()
                val pairs  = it.split("&")
                for (pair in pairs) {
                    // A parameter without "=" has an empty value, and a value keeps its own "=".
                    val item = pair.split("=", limit = 2)
                    data.put(item[0], item.getOrElse(1) { "" })
                }
                params.put("params", data)
            }
            jsInterface.callJs("openDeepLink", params.toString())
        }
        // Prevent to auto open deeplink again
        intent.data = null
    }

    /**
     * The whole "to" and "cc" strings each go in as a single array element. When no mail app is
     * installed, the request is only logged.
     */
    override fun openExternalMailer(url: String) {
        try {
            val mailTo = MailTo.parse(url)
            val mailIntent = Intent(Intent.ACTION_SEND)
            mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
            mailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.body)
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
            mailIntent.putExtra(Intent.EXTRA_CC, mailTo.cc?.let { arrayOf(it) })
            mailIntent.type = "message/rfc822"
            startActivity(mailIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e("HybridActivity", "Could not find mailer application")
        }
    }

    override fun openExternalDial(url: String) {
        try {
            val uri = Uri.parse(url)
            val dialIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(dialIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e("HybridActivity", "Could not find phone application")
        }
    }

    override fun openExternalBrowser(url: String) {
        try {
            val uri = Uri.parse(url)
            val browser = Intent(Intent.ACTION_VIEW, uri)
            startActivity(browser)
        } catch (e: ActivityNotFoundException) {
            Log.e("HybridActivity", "Could not find browser application")
        }
    }

    /**
     * Posting runs the script on the WebView's thread even when the caller is on a bridge thread;
     * the script result is ignored.
     */
    override fun executeJS(javascript: String) {
        webView.post {
            webView.evaluateJavascript(javascript, null)
        }
    }

    /**
     * The JSON must hold a string "url", which is opened in OtherWebActivity as a new task.
     */
    override fun otherWebView(json: String) {
        val data = JSONObject(json)
        val url = data.get("url") as String

        val intentWebPage = Intent(this, OtherWebActivity::class.java)
        intentWebPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intentWebPage.putExtra(OtherWebActivity.KEY_URL_TO_LOAD, url)
        startActivity(intentWebPage)
    }

    /**
     * "puc" and "issue_id" must be numbers held as Int by JSONObject for the casts to succeed.
     */
    override fun summaryView(json: String) {
        val data = JSONObject(json)
        val puc = data.get("puc") as Int
        val docId = data.get("issue_id") as Int
        val intentSummaryPage = Intent(this, SummaryActivity::class.java)
        intentSummaryPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intentSummaryPage.putExtra(SummaryActivity.KEY_PUC, puc)
        intentSummaryPage.putExtra(SummaryActivity.KEY_DOC_ID, docId)
        startActivity(intentSummaryPage)
    }

    /**
     * Sends the runtime class name, so a subclass sends its own name rather than HybridActivity.
     */
    override fun openSettingsActivity() {
        val intent = Intent(this, SettingsActivity::class.java)
        intent.putExtra(SettingsActivity.KIOSK_ACTIVITY_CLASS, this::class.qualifiedName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun toastMessage(messageId: Int) {
        styledToastMessage(messageId)
    }

    override fun toastMessage(message: String) {
        styledToastMessage(message)
    }

    /**
     * Shows a debug dialog only in the sampler package; in any other package, unknown actions are
     * silently ignored. The dialog shows the data in an editable field, and a callback button asks
     * for a parameter.
     */
    override fun nativeActionNotFound(action: String, data: String?, callback: String?) {
        if (packageName == "com.elvavia.delimobi.sampler") {
            val builder = AlertDialog.Builder(this)
                    .setTitle(getString(R.string.nativeActionNotFoundTitle, action))

            data?.let {
                val view = LayoutInflater.from(this).inflate(R.layout.data_view, null)
                view.findViewById<EditText>(R.id.dataEdit).setText(it)
                builder.setView(view)
            }

            callback?.let {
                builder.setNegativeButton(getString(R.string.callback, it)) { _, _ ->
                    showCallbackParameter(it)
                }
            }

            builder.setNeutralButton(android.R.string.cancel, null)

            builder.show()
        }
    }

    /**
     * Calls the named JavaScript callback with the text entered as its parameter.
     */
    private fun showCallbackParameter(callback: String) {
        val builder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.callbackTitle, callback))

        val view = LayoutInflater.from(this).inflate(R.layout.param_view, null)
        val param = view.findViewById<EditText>(R.id.paramEdit)
        builder.setView(view)

        builder.setPositiveButton(R.string.call) { _, _ ->
            jsInterface.callJs(callback, param.text.toString())
        }

        builder.setNeutralButton(android.R.string.cancel, null)

        builder.show()
    }

    /**
     * Draws the whole container into a bitmap and shows it opaque at the origin above everything
     * else. hybridAnimation then moves this snapshot away, so this call must come first.
     */
    override fun prepareAnimation() {
        runOnUiThread {
            val container: RelativeLayout = findViewById(R.id.container)
            val bitmap = Bitmap.createBitmap(container.width, container.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            container.draw(canvas)
            screenShotView.bringToFront()
            screenShotView.x = 0f
            screenShotView.y = 0f
            screenShotView.alpha = 1f
            screenShotView.setImageBitmap(bitmap)
        }
    }

    /**
     * A POP with zero duration and delay, so the views return to their places at once.
     */
    override fun cancelHybridAnimation() {
        hybridAnimation(HybridAnimationType.POP, 0, 0)
    }

    /**
     * Example with width 1080: PUSH slides the snapshot to -1080 while the WebView starts at x
     * 1080 and slides to 0. POP mirrors this. MODAL raises a faded WebView from the bottom.
     * DISMISS slides the snapshot down and fades it out. Each type except MODAL brings the WebView
     * to the front when its animation ends.
     */
    override fun hybridAnimation(withType: HybridAnimationType, duration: Long, delay: Long) {
        runOnUiThread {
            when (withType) {
                HybridAnimationType.POP -> {
                    screenShotView.animate().setStartDelay(delay).setDuration(duration).translationX(webView.width.toFloat())
                    webView.x = -webView.width.toFloat()
                    webView.animate().setStartDelay(delay).setDuration(duration).withEndAction { webView.bringToFront() }.translationX(0f)
                }
                HybridAnimationType.PUSH -> {
                    screenShotView.animate().setStartDelay(delay).setDuration(duration).translationX(-webView.width.toFloat())
                    webView.x = webView.width.toFloat()
                    webView.animate().setStartDelay(delay).setDuration(duration).withEndAction { webView.bringToFront() }.translationX(0f)
                }
                HybridAnimationType.MODAL -> {
                    webView.y = webView.height.toFloat()
                    webView.alpha = 0f
                    webView.bringToFront()
                    webView.animate().setStartDelay(delay).setDuration(duration).translationY(0f).alpha(1f)
                }
                HybridAnimationType.DISMISS -> {
                    screenShotView.animate().setStartDelay(delay).setDuration(duration).withEndAction { webView.bringToFront() }.translationY(webView.height.toFloat()).alpha(0f)
                }
            }
        }
    }

    /**
     * Sends the token to every observer of tokenChangeObservable.
     */
    override fun tokenChange(newToken: Token) {
        tokenChangeObservable.newToken(newToken)
    }

    override fun updateReadingState(document: Document, isReading: Boolean) {
        jsInterface.updateReadingState(document, isReading)
    }

    /**
     * Reloads with the last state. An Undefined state counts as offline here, since only Online
     * passes true.
     */
    override fun reload() {
        loadWebApp(previousOnlineState == OnlineState.Online, true)
    }

    /**
     * Falls back to this activity until a lifecycle callback has recorded another one.
     */
    override val currentActivity: Activity
        get() = _currentActivity ?: this@HybridActivity

    /**
     * The create, start and resume callbacks record the current activity. Every callback passes
     * ReaderActivity events on to the reader.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        _currentActivity = activity
        (activity as? ReaderActivity)?.run {
            reader.onActivityCreated(this, savedInstanceState)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        _currentActivity = activity
        (activity as? ReaderActivity)?.run {
            reader.onActivityStarted(this)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        _currentActivity = activity
        (activity as? ReaderActivity)?.run {
            reader.onActivityResumed(this)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        (activity as? ReaderActivity)?.run {
            reader.onActivityPaused(this)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        (activity as? ReaderActivity)?.run {
            reader.onActivityStopped(this)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        (activity as? ReaderActivity)?.run {
            reader.onActivitySaveInstanceState(this, outState)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        (activity as? ReaderActivity)?.run {
            reader.onActivityDestroyed(this)
        }
    }

    /**
     * Receives true when permission is granted, now or earlier, and false when it is denied or was
     * already prompted; by default it does nothing.
     */
    open fun onNotifAuthRequested(accepted: Boolean) {
        // N.B.: This method has to be overridden by child class according to the requested behavior
    }
}
