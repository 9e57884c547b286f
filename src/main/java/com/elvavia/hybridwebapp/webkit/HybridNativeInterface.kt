/*
 * Defines what the native host must provide for HybridJSInterface. That interface forwards bridge
 * requests here, such as toasts, views, animations and token changes, and sends JavaScript back
 * through executeJS. The exposed managers, context and activity supply documents, reading and the
 * UI thread.
 */
package com.elvavia.hybridwebapp.webkit

import android.app.Activity
import android.content.Context

import com.elvavia.datamanager.CatalogManager
import com.elvavia.datamanager.DLYDocument
import com.elvavia.datamanager.Document
import com.elvavia.hybridwebapp.tools.HybridAppBonus
import com.elvavia.hybridwebapp.tools.HybridAppReader

import java.util.Observable

import org.json.JSONException

interface HybridNativeInterface
{
    fun updateReadingState(document: Document, isReading: Boolean)
    fun toastMessage(message: String)
    fun toastMessage(messageId: Int)
    fun reload()
    // Receives a descriptive form such as "name(data)" together with the raw data and callback
    // name; these default to null for calls with fewer arguments.
    fun nativeActionNotFound(action: String, data: String? = null, callback: String? = null)
    fun otherWebView(json: String)
    @Throws(JSONException::class)
    fun summaryView(json: String)
    fun openSettingsActivity()
    fun openExternalDial(url: String)
    fun openExternalBrowser(url: String)
    fun openExternalMailer(url: String)
    fun prepareAnimation()
    fun cancelHybridAnimation()
    fun hybridAnimation(withType: HybridAnimationType, duration: Long, delay: Long)
    fun executeJS(javascript: String)
    fun onWebViewLoadingStart()
    fun onWebViewLoaded()

    val tokenChangeObservable: Observable
    // Set to true after defineDeviceToken succeeds.
    var appInCache: Boolean
    fun tokenChange(newToken: Token)
    fun aditionnalUrlInsterception(): Map<String, (DLYDocument) -> URLResponse>

    val bonus: HybridAppBonus
    val catalogMgr: CatalogManager
    val reader: HybridAppReader
    val context: Context
    // Used to reach the UI thread for nativeAction dispatch and passed to the purchase flow.
    val currentActivity: Activity
}
