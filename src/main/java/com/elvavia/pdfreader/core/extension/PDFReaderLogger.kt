/*
 * Holds the shared DLY document id that gates reader logging, and produces timestamps in whole
 * seconds.
 */
package com.elvavia.pdfreader.core.extension

import java.sql.Timestamp
import java.util.Date

class PDFReaderLogger {
    enum class FileType {
        PDF,
        DLY
    }

    companion object {
        var dlyDocDataID: String = ""
            internal set
        fun defineDlyWith(uid: String) {
            dlyDocDataID = uid
        }
        /**
         * Date().time is in milliseconds, so dividing by 1000 gives seconds, which .time returns
         * unchanged; 1700000000123 becomes 1700000000.
         */
        fun timeStamp(): Long = Timestamp(Date().time / 1000).time
    }
}
