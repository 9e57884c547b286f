/*
 * Connects JavaScript in a WebView to native code. The page calls the @JavascriptInterface
 * methods, which parse JSON arguments and hand the work to the HybridNativeInterface, its catalog
 * manager and reader, or a store handler. Results go back through callJs, which builds a call on
 * window.<name> and passes it to executeJS. The nativeAction overloads pick a public method of the
 * runtime class by name and String-parameter count, so subclasses can add actions. The token field
 * stays null until tokenChange gets a complete payload, and documentMainAction only starts
 * downloads after that.
 */
package com.elvavia.hybridwebapp.webkit

import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface

import com.elvavia.datamanager.Document
import com.elvavia.documentdownloader.DocumentDownloader
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.extend.downloadWithToken
import com.elvavia.hybridwebapp.extend.get
import com.elvavia.hybridwebapp.tools.getAllNativeVersions

import java.lang.reflect.InvocationTargetException

import org.json.JSONObject

open class HybridJSInterface(protected val nativeInterface: HybridNativeInterface)
{
    /**
     * Set only by tokenChange; while null, documentMainAction does not start downloads.
     */
    private var token: Token? = null
    private val storeHandler: HybridStoreHandler = HybridStoreHandler(nativeInterface)

    /**
     * Runs the JavaScript function inside the component's zone.run. Single quotes are replaced by
     * a marker so that param cannot end the single-quoted literal. For example, it's becomes
     * it@_#_@s. An empty param passes ''.
     */
    fun callJs(jsFuncName: String, param: String = "") {
        val jsFunc = "window.$jsFuncName.zone.run(() => {window.$jsFuncName.componentFn('${param.replace("'", "@_#_@")}');});";
        nativeInterface.executeJS(jsFunc)
    }

    @JavascriptInterface
    fun nativeAction(fctName: String)
    {
        // JavascriptInterface methods are called off the main thread, so dispatch moves to the UI
        // thread before invoking the target.
        nativeInterface.currentActivity.runOnUiThread {
            val hjsi = this@HybridJSInterface;
            val hybridClass: Class<out HybridJSInterface> = hjsi.javaClass
            val jsFunc = "$fctName()";

            try
            {
                // getMethod finds only public methods, including inherited ones, that take no
                // parameters, so a subclass can expose new actions without changing this bridge.
                val method = hybridClass.getMethod(fctName)
                method.invoke(hjsi)
            } catch (e: NoSuchMethodException) {
                Log.e("HybridJSInterface", "Could not find function: $jsFunc")
                // A missing method and a method that throws are both reported through
                // nativeActionNotFound with the descriptive string, here "name()".
                hjsi.nativeInterface.nativeActionNotFound(jsFunc)
            } catch (e: InvocationTargetException) {
                Log.e("HybridJSInterface", "Function invocation failed: $jsFunc\n" +
                        "This may be caused by an error thrown by the function")
                hjsi.nativeInterface.nativeActionNotFound(jsFunc)
            }
        }
    }

    @JavascriptInterface
    fun nativeAction(fctName: String, data: String)
    {
        nativeInterface.currentActivity.runOnUiThread {
            val hjsi = this@HybridJSInterface;
            val hybridClass: Class<out HybridJSInterface> = hjsi.javaClass
            val jsFunc = "$fctName(data)";

            try
            {
                // Matches only a public method that takes exactly one String, so a method with the
                // same name but another signature counts as not found.
                val method = hybridClass.getMethod(fctName, String::class.java)
                method.invoke(hjsi, data)
            } catch (e: NoSuchMethodException) {
                Log.e("HybridJSInterface", "Could not find function: $jsFunc")
                hjsi.nativeInterface.nativeActionNotFound(jsFunc, data)
            } catch (e: InvocationTargetException) {
                Log.e("HybridJSInterface", "Function invocation failed: $jsFunc\n" +
                        "This may be caused by an error thrown by the function")
                hjsi.nativeInterface.nativeActionNotFound(jsFunc, data)
            }
        }
    }

    @JavascriptInterface
    fun nativeAction(fctName: String, data: String, callbackName: String)
    {
        nativeInterface.currentActivity.runOnUiThread {
            val hjsi = this@HybridJSInterface;
            val hybridClass: Class<out HybridJSInterface> = hjsi.javaClass
            val jsFunc = "$fctName(data, callback)"

            try
            {
                // Looks for exactly two String parameters. The second receives the JavaScript
                // callback name, which the target can pass to callJs.
                val method = hybridClass.getMethod(fctName, String::class.java,
                        String::class.java)
                method.invoke(hjsi, data, callbackName)
            } catch (e: NoSuchMethodException) {
                Log.e("HybridJSInterface", "Could not find function: $jsFunc")
                hjsi.nativeInterface.nativeActionNotFound(jsFunc, data, callbackName)
            } catch (e: InvocationTargetException) {
                Log.e("HybridJSInterface", "Function invocation failed: $jsFunc\n" +
                        "This may be caused by an error thrown by the function")
                hjsi.nativeInterface.nativeActionNotFound(jsFunc, data, callbackName)
            }
        }
    }

    @JavascriptInterface
    fun defineDeviceToken(json: String)
    {
        val jsonObject = JSONObject(json)

        try
        {
            // new phenix parameters
            val phenixUrl: String = jsonObject.getString("phenix_url")
            // getInt and getString throw JSONException when a key is missing or has the wrong
            // type, which leads to the toast in the catch block.
            val appId: Int = jsonObject.getInt("app_id")
            val apiKey: String = jsonObject.getString("phenix_api_key")
            // A mismatch only shows a warning; the settings are still applied and the reply is
            // still sent.
            if (appId != AppSetting.appId)
            {
                // make a toast telling about the mismatch
                nativeInterface.toastMessage("App ID mismatch.\n" + "Please check environment settings.")
            }
            // apply phenix parameters
            AppSetting.applyPhenixSettings(phenixUrl, apiKey)

            // send phenix device token
            val returnJsonObject = JSONObject()
            val deviceToken = DocumentDownloader.deviceToken(null)
            returnJsonObject.put("device_token", deviceToken)

            //set versions
            val allVersions = getAllNativeVersions(nativeInterface.context)
            val appVersions = allVersions.app

            //send version infos
            returnJsonObject.put("device_description", Build.MODEL)
            returnJsonObject.put("device_os", "Android " + Build.VERSION.RELEASE)
            // Reads the value back from AppSetting after applyPhenixSettings, not the raw
            // phenix_url received.
            returnJsonObject.put("phenix_url", AppSetting.phenixUrl)
            returnJsonObject.put("app_version", appVersions.versionName + " (" + appVersions.versionCode + ")")
            returnJsonObject.put("all_versions", allVersions.toJson())

            val jsonString = returnJsonObject.toString()
            callJs("deviceApplicationInformation", jsonString)

            // Reached only when every step above succeeded; any exception leaves appInCache
            // unchanged.
            nativeInterface.appInCache = true;
        }
        catch (e: Exception)
        {
            e.printStackTrace()

            nativeInterface.toastMessage("Incorrect Phenix information from defineDeviceToken function")
        }
    }

    @JavascriptInterface
    fun goToNativeView(input: String)
    {
        // Only the exact string "settings" opens the native settings screen; any other input goes
        // unchanged to otherWebView.
        if(input == "settings")
        {
            nativeInterface.openSettingsActivity()
        }
        else
        {
            nativeInterface.otherWebView(input)
        }
    }

    @JavascriptInterface
    fun documentMainAction(json: String)
    {
        Log.d("documentMainAction", json)
        val jsonObject = JSONObject(json)
        // Returns silently when the catalog manager has no document for this payload.
        val doc = nativeInterface.catalogMgr.get(jsonObject) ?: return
        // One button cycles through three states: a readable document opens, a document in
        // progress is cancelled, and otherwise a download starts.
        if (doc.checkReadable())
        {
            nativeInterface.reader.read(doc)
        }
        else if (nativeInterface.catalogMgr.inDownloading.contains(doc))
        {
            doc.cancelDownload()
        }
        else
        {
            // With no token yet received, a tap on an undownloaded document does nothing.
            token?.let {
                doc.downloadWithToken(it)
            }
        }
    }

    @JavascriptInterface
    fun documentSecondAction(json: String)
    {
        val jsonObject = JSONObject(json)
        val doc = nativeInterface.catalogMgr.get(jsonObject) ?: return
        // Deletes a readable document, cancels one that still has a downloader, and otherwise does
        // nothing.
        if (doc.checkReadable())
        {
            nativeInterface.catalogMgr.delete(doc)
        }
        else if (doc.downloader != null)
        {
            doc.cancelDownload()
        }
    }

    @JavascriptInterface
    fun documentSummaryAction(json: String)
    {
        nativeInterface.summaryView(json)
    }



    @JavascriptInterface
    fun libraryIssues()
    {
        val issues = nativeInterface.catalogMgr.allMetadata

        Log.d("libraryCatalog", issues.toString())
        // The whole metadata collection is sent as its string form to the page's libraryCatalog
        // handler.
        callJs("libraryCatalog", issues.toString())

    }

    @JavascriptInterface
    fun tokenChange(json: String)
    {
        val jsonObject = JSONObject(json)
        // Each required key is checked first, so an incomplete payload is ignored and the previous
        // token stays in place.
        if(!jsonObject.has("token"))
            return;
        if(!jsonObject.has("isAuthentified"))
            return;
        if(!jsonObject.has("storeSelected"))
            return;

        val tokenValue : String = jsonObject.getString("token") ?: return
        val auth = jsonObject.getBoolean("isAuthentified")
        val storeSelected = jsonObject.getJSONObject("storeSelected") ?: return

        if(!storeSelected.has("id"))
            return;
        if(!storeSelected.has("label"))
            return;

        // Converts with toString, so both a numeric and a string id work; for example, 42 becomes
        // "42".
        val id = storeSelected.get("id").toString();
        val label = storeSelected.getString("label") ?: return

        val store = Store(id, label)
        val newToken = Token(tokenValue, auth, store)

        // The token is stored before anyone is notified, so a document action started by a
        // listener already sees the new token.
        this.token = newToken
        nativeInterface.tokenChange(newToken)
        storeHandler.updateSettings(newToken);
    }

    @JavascriptInterface
    fun completeWithRealPrice(json: String, jsCallback: String)
    {
        // retrieve product informations
        try
        {
            // get the informations
            val product = JSONObject(json)
            // start getting store prices
            storeHandler.askPriceFor(product) { result ->
                if (result.has("error"))
                {
                    return@askPriceFor
                }

                callJs(jsCallback, result.toString())
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun purchaseWithOffer(json: String, jsCallback: String)
    {
        // retrieve offer informations
        try
        {
            // get the informations
            val offer = JSONObject(json)
            // start the purchase
            storeHandler.askPurchaseFor(offer, nativeInterface.currentActivity) { result ->
                callJs(jsCallback, result.toString())
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun restorePurchased(json: String, jsCallback: String)
    {
        try
        {
            // Whatever the store handler reports is sent unchanged to the named JavaScript
            // callback.
            storeHandler.askRestorePurchased { result ->
                callJs(jsCallback, result.toString())
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun hybribAnimation(json: String)
    {
        val jsonObject = JSONObject(json)
        if(!jsonObject.has("action"))
            return;

        val action : String = jsonObject.getString("action") ?: return

        // optLong returns 0 when the key is absent, so a push without timing has duration 0 and
        // delay 0.
        val duration: Long = jsonObject.optLong("duration")
        val delay: Long = jsonObject.optLong("delay")

        // An action not listed below is ignored. prepare and cancel do not use duration or delay.
        when(action)
        {
            "prepare" ->
            {
                nativeInterface.prepareAnimation()
            }
            "cancel" ->
            {
                nativeInterface.cancelHybridAnimation()
            }
            "push" ->
            {
                nativeInterface.hybridAnimation(HybridAnimationType.PUSH, duration, delay)
            }
            "pop" ->
            {
                nativeInterface.hybridAnimation(HybridAnimationType.POP, duration, delay)
            }
            "modal" ->
            {
                nativeInterface.hybridAnimation(HybridAnimationType.MODAL, duration, delay)
            }
            "dismiss" ->
            {
                nativeInterface.hybridAnimation(HybridAnimationType.DISMISS, duration, delay)
            }
        }
    }

    /**
     * Called from native code, not from the page. It writes state 1.5 while reading and 2.0
     * otherwise into the document metadata in place, then sends it through updateDownloadState.
     */
    fun updateReadingState(doc: Document, isReading: Boolean)
    {
        val metadata = doc.metadata ?: return

        if(isReading)
        {
            metadata.put("state", 1.5f)
        }
        else
        {
            metadata.put("state", 2.0f)
        }

        callJs("updateDownloadState", metadata.toString())
    }

    fun updateDownloadState(doc: Document)
    {
        // The failure toast is shown even when metadata is null and nothing is sent to the page.
        if(doc.statusValue == Document.FAILED)
        {
            nativeInterface.toastMessage(R.string.downloadFailed)
        }

        val status = doc.statusValue

        val metadata = doc.metadata ?: return
        // Overwrites any earlier state, including a reading value of 1.5, with the current status.
        metadata.put("state", status)

        callJs("updateDownloadState", metadata.toString())
    }
}
