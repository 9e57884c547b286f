/*
 * Registers a data logger and a crash logger with the shared Logger, records what each receives,
 * then drives the logging entry points and compares the records. The queues live in the companion
 * object, so they fill across every test of the class, and each test drains or clears what it
 * reads.
 */
package com.elvavia.pdfreader.core.extension

import android.util.Log
import com.elvavia.logger.CrashLoggerInterface
import com.elvavia.logger.DataKey
import com.elvavia.logger.DataLoggerInterface
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.InfosForLogger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.xml.Entity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ReaderLoggerTest {

    companion object {
        /**
         * Each data-logger map in arrival order. The test polls with a timeout, so it also accepts
         * a delivery that comes after the dispatch call returns.
         */
        val events = LinkedBlockingQueue<Map<DataKey, String>>()
        /**
         * Each crash-logger call as one string, "define KEY=context" or "log LEVEL message", so a
         * test can compare the whole sequence as a list.
         */
        val calls = LinkedBlockingQueue<String>()

        /**
         * Runs once, when the companion is first used, so the loggers are added a single time
         * however many tests run.
         */
        init {
            Logger.add(object : DataLoggerInterface {
                override fun sendData(context: Map<DataKey, String>) {
                    events.add(context)
                }
            })
            Logger.add(object : CrashLoggerInterface {
                override fun define(context: String, key: String) {
                    calls.add("define $key=$context")
                }

                override fun send(execption: Exception) {}

                override fun log(level: Int, message: String) {
                    calls.add("log $level $message")
                }
            })
        }
    }

    private val sport = Entity().apply { section = "Sport" }

    @Test
    fun pageShownInADlyDocumentReachesTheDataLoggers() {
        // An empty identifier first, so the page-2 dispatch below carries no document identifier
        // and must not reach the data loggers.
        PDFReaderLogger.defineDlyWith("")
        Logger.dispatchReadingInformationForDataLogger(InfosForLogger(listOf("2"), ModeType.PDF, "portrait", sport))
        PDFReaderLogger.defineDlyWith("uid-42")
        Logger.dispatchReadingInformationForDataLogger(InfosForLogger(listOf("3"), ModeType.PDF, "landscape", sport))

        val event = events.poll(5, TimeUnit.SECONDS)!!
        // The timestamp is in seconds: it is compared with currentTimeMillis / 1000 and allowed up
        // to 60 s of drift, because its exact value can't be known.
        val timestamp = event.getValue(DataKey.TIMESTAMP).toLong()
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 60)
        assertEquals(
            mapOf(
                DataKey.CATEGORY to "native_reader",
                DataKey.ACTION to "open_page",
                DataKey.LABEL to "3",
                DataKey.PAGE_NUMBER to "3",
                DataKey.TYPE to "landscape",
                DataKey.SECTION to "Sport",
                DataKey.TIMESTAMP to timestamp.toString()
            ),
            event
        )
        // The page of the plain PDF was never sent
        assertNull(events.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun crashLoggersGetTheReaderContextAndTheLog() {
        // Resets the identifier left by the other test, and the clear drops crash calls it left in
        // the shared queue.
        PDFReaderLogger.defineDlyWith("")
        calls.clear()
        Logger.defineDocContext(PDFReaderLogger.FileType.DLY, "uid-42")
        Logger.definePDFViewContext("3", 1.5f)
        Logger.log(Log.ERROR, "Document load failed")
        // Closing clears both contexts in the reverse of their definition order: view first, then
        // document. Log.ERROR appears as level 6.
        Logger.closeReader()

        assertEquals(
            listOf(
                "define READING_DOCUMENT=DLY_uid-42",
                "define READER_VIEW=PDF_page_3_x1.5",
                "log 6 Document load failed",
                "define READER_VIEW=",
                "define READING_DOCUMENT="
            ),
            calls.toList()
        )
    }
}
