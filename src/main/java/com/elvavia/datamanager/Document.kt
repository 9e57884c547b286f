package com.elvavia.datamanager

import java.io.File
import java.net.URL
import org.json.JSONObject

/**
 * A document of the catalog: its web metadata, its download state and its file under [documentsFolderRootPath].
 */
abstract class Document(val uniqueId: String, var metadata: JSONObject?) {

    companion object {
        /** The folder, as a "file://…/" url, that holds the documents, their metadata and their covers. */
        var documentsFolderRootPath: String? = null

        internal val documentsFolder: File
            get() = File(URL(documentsFolderRootPath).path)

        const val NOT_DOWNLOADED = 0f
        const val DOWNLOADED = 2f
        const val FAILED = -1f
    }

    /**
     * The state the page shows: 0 not downloaded, from 0 to 1 the part downloaded, 2 downloaded, -1 a failed download.
     */
    @Volatile
    var statusValue: Float = NOT_DOWNLOADED

    /** The document's file once it is downloaded, else null. */
    abstract val filePath: File?

    /** The document as it is kept beside its file: its id and its metadata. */
    fun toJson(): JSONObject = JSONObject().put("uniqueId", uniqueId).put("metadata", metadata)
}
