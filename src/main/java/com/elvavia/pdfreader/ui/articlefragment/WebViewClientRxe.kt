/*
 * Serves local assets and document data to article web views and drives a page-side `rxe` script
 * object through `evaluateJavascript`. Requests are intercepted and answered from `RxeFileAccess`
 * or the view model's provider; anything unmatched falls through to default loading.
 * `onPageStarted` reapplies font and appearance settings to every observed view. `onPageFinished`
 * then loads the table of contents stored by `setToc`, or else the entity at the view's tag
 * position. Script results go to `jsCallback`, which is created on the first finished page and
 * dropped again by `clear`.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.xml.HttpTools
import com.elvavia.pdfreader.core.provider.xml.RxeFileAccess
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel

import java.io.File

class WebViewClientRxe(val model: RxeViewModel, sharedPreferences: SharedPreferences):
    ObservableWebViewClient(sharedPreferences), RxeAppearance, RxeLoadInterface, FollowTextInterface {

    /**
     * Stays null until the first `onPageFinished`, so scripts evaluated before then report their
     * results to no callback.
     */
    private var jsCallback: ValueCallback<String>? = null

    override fun clear() {
        super.clear()
        // Releases the provider and drops the callback; the next finished page builds a new
        // callback.
        model.provider.release()
        jsCallback = null
    }

    override fun fontSizeChanged() {
        // Sends the current size to every observed view, not only one; the Dys and appearance
        // handlers below follow the same pattern.
        observers.forEach {
            applyFontSize(getFontSize(), it)
        }
    }

    override fun fontDysChanged() {
        observers.forEach {
            setFontDys(getFontDys(), it)
        }
    }

    override fun appearanceChanged() {
        observers.forEach {
            applyAppearance(getAppearance(), it)
        }
    }

    /**
     * Spliced unquoted into script text, so it must already be a valid JavaScript expression;
     * while it is non-null, finished pages show the TOC instead of an entity.
     */
    private var toc: String? = null
    private var currentTocEntity: String? = null
    private var tocTemplateId = "templateId"

    fun getCurrentTocEntity():String? = currentTocEntity
    fun setCurrentTocEntity(entity: String?) { currentTocEntity = entity }

    internal fun getText(position: Int, callback: ValueCallback<String>) {
        // Matches views whose tag equals the position and reads text from the first match only;
        // with no match, the callback is never invoked.
        val viewsForPosition: MutableList<ObserverWebView> = mutableListOf()
        observers.forEach {
            if (it.tag == position) {
                viewsForPosition.add(it)
            }
        }
        if (viewsForPosition.isNotEmpty()) {
            viewsForPosition.first().evaluateJavascript("document.body.innerText;", callback)
        }
    }

    fun getTocTemplateId():String = tocTemplateId
    fun setTocTemplateId(templateId: String) { tocTemplateId = templateId}

    override fun loadEntity(position: Int, webView: WebView) {
        // Indexes the provider's entity list directly, so callers must pass a valid position.
        loadEntity(model.provider.entities[position], webView)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (jsCallback == null) {
            jsCallback =
                ValueCallback {
                    logMessage(it)
                }
        }
        if (toc != null) {
            // Loads the TOC first, then marks the current entry; a null `currentTocEntity` is
            // written into the script as the string "null".
            view?.evaluateJavascript("rxe.loadToc({toc:$toc, templateId: \"$tocTemplateId\"})",
                jsCallback
            )
            view?.evaluateJavascript("rxe.currentTocEntity(\"$currentTocEntity\", false);",
                jsCallback)
        } else if (view != null) {
            // A missing or non-Int tag falls back to position 0; for example, tag 3 with two
            // entities loads nothing.
            val position = view.tag as? Int ?: 0
            val entities = model.provider.entities
            if (entities.size > position) {
                loadEntity(entities[position], view)
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Reapplies settings to all observers, not just the view that is starting.
        restoreAccessibility()
    }

    fun restoreAccessibility() {
        // Restore font and appearance state
        fontSizeChanged()
        fontDysChanged()
        appearanceChanged()
    }

    override fun setFontDys(activate: Boolean, webView: ObserverWebView) {
        // For example, `true` evaluates `rxe.setFontSet('dys');`.
        webView.evaluateJavascript("rxe.setFontSet(\'${if (activate) "dys" else "default"}\');", null)
    }

    override fun setToc(toc: String, templateId: String) {
        this.toc = toc
        this.tocTemplateId = templateId
    }

    fun toFollowTextInterface(): FollowTextInterface = this

    /**
     * The page highlights the text read at this time of the audio bonus; a negative time removes
     * the highlight.
     */
    override fun timeInterval(seconds: Float, webView: WebView) {
        webView.evaluateJavascript("rxe.timeInterval($seconds);", jsCallback)
    }

    override fun disableHighlight() {
        observers.forEach { it.evaluateJavascript("rxe.disableHighlight();", jsCallback) }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val ResourceResponse = interceptResponse(request)
        // A null result means no local handler matched, so default loading applies.
        if (ResourceResponse == null) {
            return super.shouldInterceptRequest(view, request)
        }
        return ResourceResponse
    }

    private fun interceptResponse(request: WebResourceRequest?): WebResourceResponse? {
        // Locks on this client so that concurrent resource requests are handled one at a time.
        synchronized(this) {
            request?.let {
                val path: List<String> = it.url.pathSegments
                // A "dist" segment anywhere in the path marks a bundled page asset.
                if (path.contains("dist")) {
                    return RxeFileAccess.responseDataForLocalHtml(path.toMutableList())
                }
                else if (path.contains("api")) {
                    // The segment after "api" is the request type, the rest are its components
                    val index = path.indexOf("api")
                    // For example, /api/document/x/xmlv3/image/a.png gives apiType "document" and
                    // components [x, xmlv3, image, a.png].
                    val apiType = path[index + 1]
                    val apiRequestComponents = path.subList(index + 2, path.lastIndex + 1).toMutableList()
                    // A substring match, so any type containing "document" takes this branch.
                    if (apiType.contains("document")) {
                        return apiResponse(apiRequestComponents)
                    }
                    else if (apiType.contains("theme")) {
                        return RxeFileAccess.responseDataForThemeApi(apiRequestComponents, model.theme)
                    }
                }
            }
        }
        return null
    }

    override fun loadEntity(entity: Entity, webView: WebView) {
        restoreAccessibility()
        // Two-decimal formatting follows the default locale and may produce a comma, which is
        // replaced to keep it a JavaScript number; for example, 12,35 becomes 12.35.
        val nonNullEntitySurface =
            String.format("%.2f", entity.entitySurface()).replace(",", ".")

        var loadScript =
            "rxe.loadEntity({" +
                    "entityId: \"${entity.id}\"," +
                    "entityIndex: 1"

        // With image zones and an image, the real first-image surface is sent; with no image, 0.00
        // is sent; with an image but no zones, the field is omitted.
        if (entity.hasZonesForItemImage && entity.hasItemImage) {
            val nonNulSurfaceFirstImage =
                String.format("%.2f", entity.surfaceFirstImage())
                    .replace(",", ".")
            loadScript += ",firstImageSurface: ${nonNulSurfaceFirstImage}"
        } else if (!entity.hasItemImage) {
            loadScript += ",firstImageSurface: 0.00"
        }

        // The entity surface is sent only when it is positive.
        if (entity.entitySurface() > 0) {
            loadScript += ",entitySurface: $nonNullEntitySurface"
        }
        loadScript += "})"

        webView.evaluateJavascript(loadScript, jsCallback)
    }


    private fun apiResponse(apiRequestComponents: MutableList<String>): WebResourceResponse? {
        // Drops the first component unchecked; the next one must be "xmlv3" and the one after
        // picks the resource, so [x, xmlv3, entity, 12] reads "Entities/Entity12.xml".
        apiRequestComponents.removeAt(0)
        val requestType = apiRequestComponents.first()
        val xmlType = "xmlv3"
        if (requestType == xmlType) {
            apiRequestComponents.removeAt(0)
            val requestSubType = apiRequestComponents.first()
            when (requestSubType) {
                "image" -> {
                    apiRequestComponents.removeAt(0) // image
                    val name = apiRequestComponents.first()
                    // The image and thumbnail branches resolve to the same Images/ path, and the
                    // file extension sets the MIME type.
                    val imageUri = "Images/$name"
                    val file = File(imageUri)
                    model.provider.getSubFile(imageUri)?.let { imageData ->
                        return WebResourceResponse(
                            HttpTools.mimeTypeFromFileExtension(file.extension),
                            Charsets.UTF_8.name(),
                            imageData.inputStream()
                        )
                    }
                }
                "thumbnail" -> {
                    apiRequestComponents.removeAt(0) // thumbnail
                    val name = apiRequestComponents.first()
                    val imageUri = "Images/$name"
                    val file = File(imageUri)
                    model.provider.getSubFile(imageUri)?.let { imageData ->
                        return WebResourceResponse(
                            HttpTools.mimeTypeFromFileExtension(file.extension),
                            Charsets.UTF_8.name(),
                            imageData.inputStream()
                        )
                    }
                }
                "entity" -> {
                    apiRequestComponents.removeAt(0) // entity
                    val entityName = apiRequestComponents.first()
                    val filePath = "Entities/Entity$entityName.xml"
                    model.provider.getSubFile(filePath)?.let { data ->
                        return WebResourceResponse(
                            HttpTools.mimeTypeFromFileExtension("xml"),
                            Charsets.UTF_8.name(),
                            data.inputStream()
                        )
                    }
                }
            }
            // An unknown subtype or a missing file returns null, so the request falls back to
            // default loading.
            return null
        }
        else {
            return null
        }
    }

    private fun applyFontSize(fontSize: Int, webView: ObserverWebView) {
        val code = "rxe.setFontSize($fontSize);"
        webView.evaluateJavascript(code, null)
    }

    private fun applyAppearance(mode: String, webView: ObserverWebView) {
        // Only the exact string "NIGHT" selects dark colours; every other mode is treated as
        // light.
        val backgroundColor = if (mode == "NIGHT") {
            Color.BLACK
        } else {
            Color.WHITE
        }
        // Colours the native view as well as the page, matching the body colour set below.
        webView.background = ColorDrawable(backgroundColor)
        val js = if (mode == "NIGHT") {
            "document.body.style.backgroundColor='black';"
        } else {
            "document.body.style.backgroundColor='white';"
        }
        webView.evaluateJavascript(js, jsCallback)

        val rxe = if (mode == "NIGHT") {
            "rxe.setContrast(\"inverted\");"
        } else {
            "rxe.setContrast(\"default\");"
        }
        webView.evaluateJavascript(rxe, jsCallback)

        // Styles only the first element with class "android" in the page.
        val black = if (mode == "NIGHT") {
            "document.getElementsByClassName('android')[0].style.backgroundColor='black';"
        } else {
            "document.getElementsByClassName('android')[0].style.backgroundColor='white';"
        }

        webView.evaluateJavascript(black, jsCallback)
    }

    companion object {
        private fun logMessage(s: String) {
            // Script results arrive as JSON text, so an empty result shows up as "null" and is not
            // logged.
            if (s != "null") {
                Logger.log(Log.WARN, s)
            }
        }
    }
}
