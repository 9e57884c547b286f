/*
 * Lets the user choose which AppSetting mode (prod, beta or preprod) the app runs with. The screen
 * starts on the current AppSetting.settingMode. Each mode button updates selectedMode, and
 * displaySetting refreshes the URL, the app id and the style of all three buttons; beta and
 * preprod clicks are ignored when AppSetting has no setting for them. Apply acts only when the
 * choice differs from the current mode: it resets AppSetting, clears web storage and restarts the
 * task with the kiosk activity named in the KIOSK_ACTIVITY_CLASS extra. Otherwise Apply just
 * closes the screen.
 */
package com.elvavia.hybridwebapp.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.WebStorage
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.R
import com.elvavia.hybridwebapp.SettingMode
import com.elvavia.hybridwebapp.SettingType

class SettingsActivity : AppCompatActivity() {

    /**
     * Mode shown on screen; it becomes the app's mode only after Apply.
     */
    private lateinit var selectedMode: SettingMode
    private lateinit var prodButton: Button
    private lateinit var betaButton: Button
    private lateinit var preprodButton: Button
    private lateinit var prodIcon: ImageView
    private lateinit var betaIcon: ImageView
    private lateinit var preprodIcon: ImageView
    private lateinit var angularUrl: TextView
    private lateinit var appId: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        angularUrl = findViewById(R.id.angularUrl)
        appId = findViewById(R.id.appId)
        prodButton = findViewById(R.id.prodButton)
        betaButton = findViewById(R.id.betaButton)
        preprodButton = findViewById(R.id.preprodButton)
        prodIcon = findViewById(R.id.prodIcon)
        betaIcon = findViewById(R.id.betaIcon)
        preprodIcon = findViewById(R.id.preprodIcon)


        prodButton.setOnClickListener {
            selectedMode = SettingMode.PROD
            displaySetting()
        }
        betaButton.setOnClickListener {
            if (AppSetting.getSetting(SettingMode.BETA) != null) {
                selectedMode = SettingMode.BETA
                displaySetting()
            }
        }
        preprodButton.setOnClickListener {
            if (AppSetting.getSetting(SettingMode.PREPROD) != null) {
                selectedMode = SettingMode.PREPROD
                displaySetting()
            }
        }

        findViewById<Button>(R.id.applyButton).setOnClickListener {
            applySelectedSetting()
        }
        // Assigned before the first displaySetting call, because reading the lateinit selectedMode
        // earlier would throw.
        selectedMode = AppSetting.settingMode
        displaySetting()

        findViewById<Button>(R.id.testCrashButton).setOnClickListener {
            // Throws from the click handler on purpose so that the app crashes.
            throw CrashTest("This is a crash test")
        }
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            finish()
        }
    }

    private fun displaySetting() {
        // When getSetting returns null for the selected mode, neither the texts nor the button
        // styles change.
        AppSetting.getSetting(selectedMode)?.let { setting -> angularUrl.text = setting.url
            appId.text = setting.appId.toString()
            setStyle(prodButton, prodIcon, SettingMode.PROD)
            setStyle(betaButton, betaIcon, SettingMode.BETA)
            setStyle(preprodButton, preprodIcon, SettingMode.PREPROD)
        }
    }

    private fun setStyle(settingButton: Button, statusIcon: ImageView, mode: SettingMode) {
        val setting = AppSetting.getSetting(mode)
        val selectedSetting = selectedMode == mode

        // A mode without a setting gets a disabled button and the blocked icon. Only the button
        // for selectedMode is marked selected; for example, choosing BETA selects the beta button
        // and clears prod and preprod.
        settingButton.isEnabled = setting != null
        settingButton.isSelected = selectedSetting

        if (setting != null) {
            statusIcon.isEnabled = true
            when(setting.type) {
                SettingType.DEPLOYED -> statusIcon.setImageResource(R.drawable.ic_baseline_network_12)
                SettingType.PACKAGED -> statusIcon.setImageResource(R.drawable.ic_baseline_file_download_12)
                SettingType.APP_BUNDLE -> statusIcon.setImageResource(R.drawable.ic_baseline_folder_open_12)
            }
        } else {
            statusIcon.isEnabled = false
            statusIcon.setImageResource(R.drawable.ic_baseline_block_12)
        }

    }

    private fun applySelectedSetting() {
        if (selectedMode != AppSetting.settingMode) {
            AppSetting.reset(selectedMode)
            // Clear local storage
            WebStorage.getInstance().deleteAllData()
            // Needs the KIOSK_ACTIVITY_CLASS extra to hold a loadable class name. A missing extra
            // makes the !! throw, and an unknown name makes loadClass throw.
            val kioskActivityClass = classLoader.loadClass(intent.extras!!.getString(KIOSK_ACTIVITY_CLASS))
            val delIntent = Intent(this, kioskActivityClass)
            // Clearing the whole task restarts the kiosk activity fresh under the newly reset
            // setting.
            delIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(delIntent)
        } else {
            finish()
        }
    }

    companion object {
        const val KIOSK_ACTIVITY_CLASS = "KIOSK_ACTIVITY_CLASS"
    }
}
