package com.elvavia.logger

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Entry point of the logging library. The companion holds the registered loggers and hands
 * each call on to every logger of its kind.
 */
class Logger {
    companion object {
        private val crashLoggers = CopyOnWriteArrayList<CrashLoggerInterface>()
        private val dataLoggers = CopyOnWriteArrayList<DataLoggerInterface>()

        /**
         * Registers a logger for log messages and crash contexts
         */
        fun add(logger: CrashLoggerInterface) {
            crashLoggers.add(logger)
        }

        /**
         * Registers a logger for analytics data
         */
        fun add(logger: DataLoggerInterface) {
            dataLoggers.add(logger)
        }

        /**
         * Unregisters a logger for analytics data
         */
        fun remove(logger: DataLoggerInterface) {
            dataLoggers.remove(logger)
        }

        /**
         * Sends the message to every crash logger
         *
         * @param level: An android.util.Log priority, e.g. Log.ERROR
         * @param message: The message
         */
        fun log(level: Int, message: String) {
            crashLoggers.forEach { it.log(level, message) }
        }

        /**
         * Defines the context under the key in every crash logger
         *
         * @param context: The value, an empty string resets it
         * @param key: The key, e.g. "READING_DOCUMENT"
         */
        fun define(context: String, key: String) {
            crashLoggers.forEach { it.define(context, key) }
        }

        /**
         * Sends the data to every data logger, each value as its string
         *
         * @param data: The values by key, e.g. DataKey.ACTION to "open_page"
         */
        fun sendData(data: Map<DataKey, Any>) {
            val context = data.mapValues { it.value.toString() }
            dataLoggers.forEach { it.sendData(context) }
        }
    }
}
