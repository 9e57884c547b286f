package com.elvavia.datamanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.Observable
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * The documents downloaded or downloading under [Document.documentsFolderRootPath]. Observers are told on the main thread
 * of each change, with the [DLYDocument] as argument.
 */
class CatalogManager internal constructor(private val root: String) : Observable() {

    companion object {
        private var default: CatalogManager? = null

        /** The catalog of the documents folder, read from disk the first time. */
        @Synchronized
        fun getDefault(context: Context): CatalogManager {
            val root = Document.documentsFolderRootPath
                ?: ("file://" + context.filesDir.path + "/").also { Document.documentsFolderRootPath = it }
            return default?.takeIf { it.root == root } ?: CatalogManager(root).also { default = it }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    internal val documents = CopyOnWriteArrayList<DLYDocument>()

    private val downloading = CopyOnWriteArrayList<DLYDocument>()

    /** The documents whose download runs. */
    val inDownloading: List<DLYDocument>
        get() = downloading

    /** The metadata of every document, each with its "state" (see [Document.statusValue]). */
    val allMetadata: JSONArray
        get() = JSONArray().apply {
            documents.forEach { doc -> doc.metadata?.let { put(it.put("state", doc.statusValue)) } }
        }

    init {
        // Other libraries keep JSON files in the same folder: only the metadata beside a .dly is a document's.
        Document.documentsFolder.listFiles { file ->
            file.extension == "json" && File(file.parentFile, file.nameWithoutExtension + ".dly").exists()
        }?.forEach {
            val json = JSONObject(it.readText())
            val doc = DLYDocument(json.getString("uniqueId"), json.optJSONObject("metadata"), this)
            doc.statusValue = Document.DOWNLOADED
            documents.add(doc)
        }
    }

    /** Stops the document's download and removes its file, metadata and cover. */
    fun delete(doc: DLYDocument) {
        doc.cancelDownload()
        doc.file.delete()
        doc.metadataFile.delete()
        File(Document.documentsFolder, "${doc.uniqueId}.jpg").delete()
        doc.statusValue = Document.NOT_DOWNLOADED
        documents.remove(doc)
        changed(doc)
    }

    internal fun downloadStarted(doc: DLYDocument) {
        documents.addIfAbsent(doc)
        downloading.addIfAbsent(doc)
        changed(doc)
    }

    internal fun downloadStopped(doc: DLYDocument) {
        downloading.remove(doc)
        if (!doc.file.exists() && doc.downloader == null) documents.remove(doc)
        changed(doc)
    }

    internal fun changed(doc: DLYDocument) {
        handler.post {
            setChanged()
            notifyObservers(doc)
        }
    }
}

/**
 * The catalog's document for the page's [jsonDoc] (found by its "issue_id"), or a new one, not yet in the catalog, when
 * [newDoc] is true. Null when the JSON has no issue id, or none matches.
 */
fun CatalogManager.dlyDocumentWith(jsonDoc: JSONObject, newDoc: Boolean): DLYDocument? {
    val uniqueId = jsonDoc.opt("issue_id")?.toString() ?: return null
    return if (newDoc) DLYDocument(uniqueId, jsonDoc, this) else documents.firstOrNull { it.uniqueId == uniqueId }
}
