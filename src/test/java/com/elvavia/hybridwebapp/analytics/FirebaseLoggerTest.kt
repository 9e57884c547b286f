/*
 * Checks that a line logged through Logger reaches the user log Crashlytics keeps on disk, once a
 * FirebaseCrashLogger is added. FirebaseHost.start runs first, so Firebase is set up before the
 * logger is registered. The check then polls the app's files directory, because the log file is
 * written some time after the call.
 */
package com.elvavia.hybridwebapp.analytics

import android.app.Application
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import com.elvavia.logger.Logger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseLoggerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun readerLogReachesCrashlytics() {
        FirebaseHost.start(app)
        // Logger sends each log line to every logger added to it. Adding this one routes lines to
        // Crashlytics.
        Logger.add(FirebaseCrashLogger())

        Logger.log(Log.ERROR, "Document load failed")

        assertTrue(crashlyticsFileHas("userlog", "Document load failed"))
    }

    /**
     * Waits up to 10 s for the text in a file Crashlytics keeps for its open session
     */
    private fun crashlyticsFileHas(name: String, text: String): Boolean {
        // Tries up to 100 times, 100 ms apart, for about 10 s in all. Each miss runs the main
        // looper, so tasks Crashlytics posted there can go on.
        repeat(100) {
            // Any file named userlog anywhere under filesDir counts, since the session folder's
            // name is not known in advance.
            if (app.filesDir.walkTopDown().any { it.isFile && it.name == name && String(it.readBytes()).contains(text) }) {
                return true
            }
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        return false
    }
}
