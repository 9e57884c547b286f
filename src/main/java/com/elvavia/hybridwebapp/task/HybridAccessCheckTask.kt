/*
 * Checks off the main thread whether the front answers and passes the result to the callback on
 * the UI thread. doInBackground runs testFront, which reports true without any request when the
 * app is set local or internal, and otherwise asks testURL to send an uncached GET with one-second
 * timeouts.
 */
package com.elvavia.hybridwebapp.task

import android.os.AsyncTask
import android.util.Log

import com.elvavia.hybridwebapp.AppSetting

import java.net.HttpURLConnection
import java.net.URL

class HybridAccessCheckTask(private val callback:InternetAccessCallback) : AsyncTask<Void, Void, Boolean>() {
    override fun doInBackground(vararg params: Void?) = testFront()

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        callback.onInternetAccessChecked(result = result)
    }

    /*
    test if a front is online or on local device or on VPN
     */
    internal fun testFront(): Boolean{
        val url = AppSetting.frontUrl(online = true)
        var isOnline = true
        if (!AppSetting.isLocal && !AppSetting.isInternal ) isOnline = testURL(url)
        return isOnline
    }

    private fun testURL(url: String): Boolean {
        var isOnline = false
        val obj = URL(url)
        with(obj.openConnection() as HttpURLConnection) {
            useCaches = false
            defaultUseCaches = false
            connectTimeout = 1000
            readTimeout = 1000
            requestMethod = "GET"
            try {
                Log.d(this@HybridAccessCheckTask::class.java.simpleName, "test url $obj : $responseCode")
                connect()
                // Only a 200 counts as online; a redirect or a 404 gives false, and a timeout or
                // other thrown error skips this line and leaves false.
                isOnline = (responseCode == 200)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                disconnect()
            }
        }
        return isOnline
    }
}
