package com.elvavia.logger

/**
 * A logger of analytics data
 */
interface DataLoggerInterface {
    fun sendData(context: Map<DataKey, String>)
}
