/*
 * Forwards reader analytics events to the web layer as JSON. sendData drops events with no ACTION,
 * and adaptToJS also requires the "native_reader" category. adaptToJS starts from "unknown"
 * defaults plus a seconds timestamp, adds fixed event, user_type and user_ref fields, copies
 * context entries whose lowercase names are already keys, and overlays metadata from the reader
 * passed in. The result goes as a string to the JavaScript function onNativeAnalyticsEvent through
 * callJs.
 */
package com.elvavia.hybridwebapp.analytics

import android.util.Log
import com.elvavia.hybridwebapp.tools.HybridAppReader
import com.elvavia.hybridwebapp.webkit.HybridJSInterface
import com.elvavia.logger.DataKey
import com.elvavia.logger.DataLoggerInterface
import org.json.JSONObject

class JSDataLogger(val js: HybridJSInterface, val reader : HybridAppReader) : DataLoggerInterface {
    override fun sendData(context: Map<DataKey, String>) {
        val action = context[DataKey.ACTION]
        if (action == null) {
            return
        } else {
            val pageNumber = context[DataKey.PAGE_NUMBER]
            val jsonObject = this.adaptToJS(context)
            if (jsonObject == null) {
                return
            } else {
                Log.d("JSLogger", "JSLogger - log event " + action + " page " + pageNumber)
                this.js.callJs("onNativeAnalyticsEvent", jsonObject.toString())
            }
        }
    }

    private fun adaptToJS(context: Map<DataKey, String>): JSONObject? {
        if (context[DataKey.CATEGORY] != "native_reader") {
            return null
        } else {
            val action = context[DataKey.ACTION]
            if (action == null) {
                return null
            } else {
                var dic = this.defaultBundle()
                // These extra keys are added before the copy loop, so a context entry whose
                // lowercase name matches one of them overwrites it.
                dic.put("event", action)
                dic.put("user_type", "guest")
                dic.put("user_ref", "unknown")

                // Only keys already in the object are copied, e.g. PAGE_NUMBER "12" replaces
                // page_number "unknown", while unrecognised keys are dropped.
                for (key in context.entries) {
                    if (dic.has(key.key.lowercase)) {
                        dic.put(key.key.lowercase, key.value)
                    }
                }

                dic = this.addReaderDocumentData(dic)
                return dic
            }
        }
    }

    private fun defaultBundle(): JSONObject {
        val json = JSONObject()
        json.put(DataKey.CATEGORY.lowercase, "unknown")
        json.put(DataKey.ACTION.lowercase, "unknown")
        json.put(DataKey.LABEL.lowercase, "unknown")
        json.put(DataKey.TYPE.lowercase, "unknown")
        json.put(DataKey.SECTION.lowercase, "unknown")
        json.put(DataKey.PAGE_NUMBER.lowercase, "unknown")
        // Whole seconds as a string, e.g. 12999 ms gives "12".
        val timestamp = System.currentTimeMillis() / 1000
        json.put(DataKey.TIMESTAMP.lowercase, timestamp.toString())
        json.put(DataKey.DOCUMENT_NUMBER.lowercase, "unknown")
        json.put(DataKey.DOCUMENT_TITLE.lowercase, "unknown")
        json.put(DataKey.PUBLICATION_TITLE.lowercase, "unknown")
        json.put(DataKey.RELEASE_DATE.lowercase, "unknown")
        return json
    }

    private fun addReaderDocumentData(bundle: JSONObject): JSONObject {
        try {
                // Uses the reader given to the constructor rather than the shared
                // CommonData.reader. Every metadata value is read before any put, so a missing key
                // throws, is only printed, and leaves all four document fields "unknown".
                val meta: JSONObject? = reader.documentMetadata
                if (meta != null) {
                    val number: Int = meta.getInt("number")
                    val documentTitle: String = meta.getString("issue_title")
                    val publicationTitle: String = meta.getString("publication_title")
                    val releaseDate: String = meta.getString("display_date")
                    bundle.put(DataKey.DOCUMENT_NUMBER.lowercase, number.toString())
                    bundle.put(DataKey.DOCUMENT_TITLE.lowercase, documentTitle)
                    bundle.put(DataKey.PUBLICATION_TITLE.lowercase, publicationTitle)
                    bundle.put(DataKey.RELEASE_DATE.lowercase, releaseDate)
                }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return bundle
    }
}
