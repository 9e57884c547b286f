package com.elvavia.hybridwebapp.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elvavia.logger.CrashLoggerInterface

class FirebaseCrashLogger : CrashLoggerInterface {
    /**
     * Set by any failed define. Nothing resets it, so send and log stay disabled for the life of
     * this instance.
     */
    private var defineError: Throwable? = null
    /**
     * Define a unique key
     *
     * @param context: The object associated to the key
     * @param key: The key string, must be unique
     */
    override fun define(context: String, key: String) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, context)
        } catch (t: Throwable) {
            t.printStackTrace()
            this.defineError = t
        }
    }

    /**
     * send the exeption
     *
     * @param execption: The execption must be sent
     */
    override fun send(execption: Exception) {
        // An earlier define failure suppresses the report, and the exception is only noted locally
        // as a misconfiguration.
        if (defineError == null) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(execption)
        } else {
            Log.e("CrashlyticsLogger", "Bad configuration -> exception not sent")
        }
    }

    /**
     * send the log message
     *
     * @param message: The message must be sent
     */
    override fun log(level: Int, message: String) {
        if (defineError == null) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log(message)
        } else {
            Log.e("CrashlyticsLogger", "Bad configuration -> log not sent")
        }
    }

    /**
     * Unlike send and log, this does not check defineError.
     */
    fun setUserId(userId: String) {
        FirebaseCrashlytics.getInstance().setUserId(userId)
    }
}
