/*
 * Extension functions on Logger's companion build DataKey maps and pass each one to sendToLogger.
 * sendToLogger drops every map while PDFReaderLogger.dlyDocDataID is empty, so defineDlyWith must
 * run before any event counts. Once an id is set, it copies the map, tags it with the
 * native_reader category and sends it on an IO coroutine. The context functions instead call
 * define to set or overwrite the READING_DOCUMENT and READER_VIEW values.
 * dispatchReadingInformationForDataLogger chooses the page path or the article path from the mode.
 */
package com.elvavia.pdfreader.core.extension

import com.elvavia.logger.DataKey
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.InfosForLogger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.xml.Entity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Sends the data only once a DLY document id has been defined
private fun sendToLogger(map: Map<DataKey, Any>) {

    if (PDFReaderLogger.dlyDocDataID.isNotEmpty()) {

        // The coroutine is not tied to a caller's scope, so closing the reader does not cancel a
        // send in progress.
        GlobalScope.launch(Dispatchers.IO) {

            // Copying the map keeps the added CATEGORY key out of the caller's map.
            val data = HashMap<DataKey, Any>()
            data.putAll(map)
            data[DataKey.CATEGORY] = "native_reader"
            Logger.sendData(data)
        }
    }
}


fun Logger.Companion.openReader() {
    val map = HashMap<DataKey, Any>()
    map[DataKey.TIMESTAMP] = PDFReaderLogger.timeStamp().toString()
    map[DataKey.ACTION] = "open_reader"
    sendToLogger(map)
}

fun Logger.Companion.closeReader() {
    val map = HashMap<DataKey, Any>()
    map[DataKey.ACTION] = "close_reader"
    sendToLogger(map)
    // Both context keys are overwritten with an empty value after the close action has been
    // queued.
    this.define("", "READER_VIEW")
    this.define("", "READING_DOCUMENT")
}

fun Logger.Companion.defineDocContext(type: PDFReaderLogger.FileType, id: String?) {
    // A null id is treated as leaving the document, which sends close_reader; PDF with id "42"
    // gives "PDF_42".
    if (id == null) {
        this.closeReader()
    } else {
        this.define("${type.name}_$id", "READING_DOCUMENT")
    }
}

fun Logger.Companion.definePDFViewContext(page: String, zoom: Float) {
    // Page "3" at zoom 1.5f gives "PDF_page_3_x1.5".
    this.define("PDF_page_${page}_x${zoom}", "READER_VIEW")
}


fun Logger.Companion.defineXMLViewContext(entity: Entity) {

    val map = HashMap<DataKey, Any>()
    map[DataKey.TIMESTAMP] = (PDFReaderLogger.timeStamp().toString())
    map[DataKey.ACTION] = ("open_article")
    // An empty title or section leaves its key out rather than sending a blank value.
    entity.title?.let {
        if (it.isNotEmpty()) {
            map[DataKey.LABEL] = it
        }
    }
    entity.section?.let {
        if (it.isNotEmpty()) {
            map[DataKey.SECTION] = it
        }
    }
    entity.page.apply {
        if (isNotEmpty()) {
            // Only the first page entry is reported, passed through toInt and then converted to a
            // string.
            map[DataKey.PAGE_NUMBER] = first().toInt().toString()
        }
    }

    sendToLogger(map)
}

fun Logger.Companion.definePDFViewContext(sendInfos: InfosForLogger) {
    // Each page sends its own open_page event, so a two-page spread sends two events; label and
    // page number carry the same value.
    sendInfos.page.forEach {
        val map = HashMap<DataKey, Any>()
        map[DataKey.LABEL] = (it)
        map[DataKey.PAGE_NUMBER] = (it)
        map[DataKey.TYPE] = (sendInfos.orientation)
        map[DataKey.TIMESTAMP] = (PDFReaderLogger.timeStamp().toString())
        map[DataKey.ACTION] = ("open_page")
        sendInfos.entity?.section?.let { section ->
            if (section.isNotEmpty()) {
                map[DataKey.SECTION] = section
            }
        }
        sendToLogger(map)
    }
}

fun Logger.Companion.dispatchReadingInformationForDataLogger(sendInfos: InfosForLogger) {

    val entity = sendInfos.entity

    sendInfos.mode.apply {
        // Any mode other than PDF takes the article path, and it sends nothing when entity is
        // null.
        when (sendInfos.mode) {
            ModeType.PDF -> Logger.definePDFViewContext(sendInfos)
            else -> entity?.let { Logger.defineXMLViewContext(it) }
        }
    }
}

/**
 * Unlike the Entity overload, this one puts the first page into the map as it is, without
 * converting it through toInt.
 */
fun Logger.Companion.event(
    label: String,
    sendInfos: InfosForLogger,
    type: String,
    action: String
) {
    val map = HashMap<DataKey, Any>()
    map[DataKey.LABEL] = (label)
    map[DataKey.TYPE] = type
    map[DataKey.TIMESTAMP] = PDFReaderLogger.timeStamp().toString()
    map[DataKey.ACTION] = action
    sendInfos.entity?.section?.let { section ->
        if (section.isNotEmpty()) {
            map[DataKey.SECTION] = section
        }
    }
    sendInfos.page.apply {
        if (isNotEmpty()) {
            map[DataKey.PAGE_NUMBER] = first()
        }
    }

    sendToLogger(map)
}

fun Logger.Companion.event(
    label: String,
    entity: Entity?,
    type: String,
    action: String
) {
    val map = HashMap<DataKey, Any>()
    map[DataKey.LABEL] = (label)
    map[DataKey.TYPE] = type
    map[DataKey.TIMESTAMP] = PDFReaderLogger.timeStamp().toString()
    map[DataKey.ACTION] = action
    // With a null entity, only label, type, timestamp and action are sent.
    entity?.section?.let { section ->
        if (section.isNotEmpty()) {
            map[DataKey.SECTION] = section
        }
    }
    entity?.page?.apply {
        if (isNotEmpty()) {
            map[DataKey.PAGE_NUMBER] = first().toInt().toString()
        }
    }

    sendToLogger(map)
}
