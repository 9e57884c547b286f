/*
 * A WebChromeClient for secondary web pages that can format a JavaScript console message with the
 * activity's string template, log it and show it in a dialog. Its console hook returns false, so
 * the WebView keeps its default console handling.
 */
package com.elvavia.hybridwebapp.activity

import android.app.Activity
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import androidx.appcompat.app.AlertDialog

import com.elvavia.hybridwebapp.R

open class OtherChromeClient(private val activity: Activity?) : WebChromeClient() {

    private fun displayConsoleMessage(consoleMessage: ConsoleMessage) {
        // Falls back to a fixed text when there is no activity; in that case the message is only
        // logged and no dialog is shown.
        val message:String = activity?.getString(R.string.consoleMessageTemplate, consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message())
            ?: "error get message"
        Log.e("Other-JS", message)
        activity?.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle(R.string.consoleMessageTitle)
                .setMessage(message)
                .setPositiveButton(R.string.hybrid_ok, null)
                .show()
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return false
    }
}
