/*
 * Forwards reader analytics events to Firebase Analytics. init fetches the Firebase instance and
 * sets two fixed user properties; if that fails, the failure is kept and every later sendData only
 * logs an error. sendData needs an ACTION entry and the "native_reader" category. It then builds a
 * bundle from "unknown" defaults, matching context entries and the shared CommonData.reader
 * metadata, and logs it under the action name.
 */
package com.elvavia.hybridwebapp.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.elvavia.logger.DataKey
import com.elvavia.logger.DataLoggerInterface
import org.json.JSONObject

class FirebaseDataLogger(context: Context) : DataLoggerInterface {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set only when init throws and never cleared, so one failed setup disables sending for the
     * whole life of this instance.
     */
    private var constructorError: Throwable? = null
    init {
        try {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)
            this.firebaseAnalytics?.setUserProperty("user_type", "guest")
            this.firebaseAnalytics?.setUserProperty("user_ref", "unknown")
        } catch (t: Throwable) {
            t.printStackTrace()
            this.constructorError = t
        }
    }

    override fun sendData(context: Map<DataKey, String>) {
        if (this.constructorError != null) {
            Log.e("FirebaseDataLogger", "Bad Firebase configuration -> data not sent")
        } else {
            // The action becomes the Firebase event name, so events without one are dropped
            // silently.
            val action = context[DataKey.ACTION]
            if (action == null) {
                return
            } else {
                val pageNumber = context[DataKey.PAGE_NUMBER]
                val bundle = this.adaptToGA(context)
                if (bundle == null) {
                    return
                } else {
                    Log.d("FirebaseDataLogger", "FirebaseAnalytics - logEvent " + action + " page " + pageNumber)
                    this.firebaseAnalytics?.logEvent(action, bundle)
                }
            }
        }
    }

    private fun adaptToGA(context: Map<DataKey, String>): Bundle? {
        // Only the "native_reader" category is forwarded; any other category, or none, returns
        // null and the event is skipped.
        if (context[DataKey.CATEGORY] != "native_reader") {
            return null
        } else {
            var bundle = this.defaultBundle()
            // The default bundle works as a whitelist: entries whose lowercase name is not one of
            // its keys are ignored. For example, CATEGORY "native_reader", ACTION "open" and
            // PAGE_NUMBER "3" give page_number "3", while label, type and section stay "unknown".
            for (key in context.entries) {
                if (bundle.containsKey(key.key.lowercase)) {
                    bundle.putString(key.key.lowercase, key.value)
                }
            }
            bundle = this.addReaderDocumentData(bundle)
            return bundle
        }
    }

    private fun defaultBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(DataKey.CATEGORY.lowercase, "unknown")
        bundle.putString(DataKey.ACTION.lowercase, "unknown")
        bundle.putString(DataKey.LABEL.lowercase, "unknown")
        bundle.putString(DataKey.TYPE.lowercase, "unknown")
        bundle.putString(DataKey.SECTION.lowercase, "unknown")
        bundle.putString(DataKey.PAGE_NUMBER.lowercase, "unknown")
        // Milliseconds are divided down to whole seconds, e.g. 5500 ms becomes "5".
        val timestamp = System.currentTimeMillis() / 1000
        bundle.putString(DataKey.TIMESTAMP.lowercase, timestamp.toString())
        bundle.putString(DataKey.DOCUMENT_NUMBER.lowercase, "unknown")
        bundle.putString(DataKey.DOCUMENT_TITLE.lowercase, "unknown")
        bundle.putString(DataKey.PUBLICATION_TITLE.lowercase, "unknown")
        bundle.putString(DataKey.RELEASE_DATE.lowercase, "unknown")
        return bundle
    }

    private fun addReaderDocumentData(bundle: Bundle): Bundle {
        try {
            // All four metadata values are read before any is written, so a missing or mistyped
            // key throws before the puts and leaves every document field "unknown".
            if (CommonData.reader != null) {
                val meta: JSONObject? = CommonData.reader!!.documentMetadata
                if (meta != null) {
                    val number: Int = meta.getInt("number")
                    val documentTitle: String = meta.getString("issue_title")
                    val publicationTitle: String = meta.getString("publication_title")
                    val releaseDate: String = meta.getString("display_date")
                    bundle.putString(DataKey.DOCUMENT_NUMBER.lowercase, number.toString())
                    bundle.putString(DataKey.DOCUMENT_TITLE.lowercase, documentTitle)
                    bundle.putString(DataKey.PUBLICATION_TITLE.lowercase, publicationTitle)
                    bundle.putString(DataKey.RELEASE_DATE.lowercase, releaseDate)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return bundle
    }
}
