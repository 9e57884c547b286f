/*
 * Activity extensions show a long toast with a custom layout near the top of the screen, and two
 * helpers fill version labels. The RXE theme label reads its number from a bundled theme.json.
 */
package com.elvavia.hybridwebapp.tools

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.elvavia.hybridwebapp.R
import org.json.JSONObject

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    fun Activity.styledToastMessage(messageId: Int) {
        val message = getString(messageId)

        styledToastMessage(message)

    }

fun Activity.styledToastMessage(message: String) {
    // Posting to the UI thread lets callers on background threads show the toast.
    runOnUiThread {
        layoutInflater.inflate(R.layout.view_toast, null).run toastView@{
            findViewById<TextView>(R.id.text).text = message

            Toast(this@styledToastMessage).run {
                // Anchored at the top with a vertical offset from the toastTopOffset dimension.
                setGravity(
                    Gravity.TOP,
                    0,
                    this@styledToastMessage.resources.getDimensionPixelOffset(R.dimen.toastTopOffset)
                )

                duration = Toast.LENGTH_LONG
                this.view = this@toastView

                show()
            }
        }
    }
}

/**
 * Throws IOException if the asset is missing and JSONException if it has no "version" key; the
 * view becomes visible only when both succeed.
 */
fun displayRXEThemeVersion(context: Context, rxeVersionView: TextView) {
    // we retrieve the version number of theme
    val themeJSONContainer = context.assets.open("rxe-base-stable/theme.json")
    val themeContentJSON= themeJSONContainer.bufferedReader().use { it.readText() }
    val themeInfos = JSONObject(themeContentJSON)
    val rxeVersionNumber = themeInfos.getString("version")
    rxeVersionView.visibility = View.VISIBLE
    rxeVersionView.text = "Thème RXE v.$rxeVersionNumber"
}

fun displayHybridWebAppVersion(context: Context, hybridWebAppVersionView: TextView) {
    hybridWebAppVersionView.text = "HybridWebApp v.2.2.3"
}
