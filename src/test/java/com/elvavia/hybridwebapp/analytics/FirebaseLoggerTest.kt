package com.elvavia.hybridwebapp.analytics

import android.app.Application
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.elvavia.pdfreader.core.extension.defineDocContext
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseLoggerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun startFirebase() {
        FirebaseHost.start(app)
    }

    @Test
    fun crashLoggerHandsTheReaderContextAndTheLogToCrashlytics() {
        Logger.add(FirebaseCrashLogger())
        Logger.defineDocContext(PDFReaderLogger.FileType.DLY, "uid-42")
        Logger.log(Log.ERROR, "Document load failed")

        assertTrue(FirebaseHost.crashlyticsFileHas(app, "keys", "\"READING_DOCUMENT\":\"DLY_uid-42\""))
        assertTrue(FirebaseHost.crashlyticsFileHas(app, "userlog", "Document load failed"))
    }
}
