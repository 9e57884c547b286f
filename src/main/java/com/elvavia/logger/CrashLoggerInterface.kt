package com.elvavia.logger

/**
 * A logger of messages, contexts and exceptions for crash reports
 */
interface CrashLoggerInterface {
    fun define(context: String, key: String)

    fun send(execption: Exception)

    fun log(level: Int, message: String)
}
