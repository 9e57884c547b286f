package com.elvavia.hybridwebapp.extend

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.elvavia.datamanager.CatalogManager
import com.elvavia.datamanager.DLYDocument
import com.elvavia.datamanager.Document
import com.elvavia.datamanager.PreferedDownloadId
import com.elvavia.datamanager.dlyDocumentWith
import com.elvavia.documentdownloader.DlyDownloader
import com.elvavia.hybridwebapp.AppSetting
import com.elvavia.hybridwebapp.webkit.Token

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL

import org.json.JSONObject

/**
 * Accepts either a flat document or a wrapper whose issues_data holds exactly one entry. It
 * changes jsonDoc in place and returns null when issues_data has any other size.
 */
fun CatalogManager.get(jsonDoc: JSONObject): DLYDocument? {
    if (jsonDoc.has("issues_data")) { // si jsonDoc contient issues_data
        val issues_data = jsonDoc.getJSONArray("issues_data")
        if (issues_data.length() != 1) { // si issues_data ne contient pas exactement un document => erreur
            return null
        }
        val metaData: JSONObject = issues_data.get(0) as JSONObject // récupérer le premier document

        var iter = metaData.keys()
        // copier les valeurs du premier document dans jsonDoc
        while (iter.hasNext()) {
            val key = iter.next()
            // Keys from the single entry overwrite top-level keys of the same name.
            jsonDoc.put(key, metaData.get(key))
        }
        // supprimer la clé issues_data de jsonDoc puisqu'on a
        // récupéré son document
        jsonDoc.remove("issues_data")
    }

    // récupérer le DLYDocument existant correspondant à jsonDoc,
    // sinon en créer un nouveau
    val localDoc: DLYDocument? = dlyDocumentWith(jsonDoc = jsonDoc, newDoc = false)

    // An existing local document is preferred, and a new one is only created when none matches.
    return localDoc ?: dlyDocumentWith(jsonDoc = jsonDoc, newDoc = true)
}

/**
 * Apply a token for its best valuable download
 *
 * @param token the Token used for the download
 */
fun DLYDocument.downloadWithToken(token: Token) {
    // This preference is set on the class, so it affects every DLYDocument, not only this one.
    DLYDocument.preferedDownloadId = PreferedDownloadId.Phenix

    // cancel on-going download
    if (this.downloader != null) {
        // Any running download is cancelled before a new one starts on the same document.
        this.cancelDownload()
    }

    // serviceUrl() is joined as is, so it must end with a separator for "store/" to form a valid
    // path.
    val url = AppSetting.serviceUrl() + "store/" + token.storeSelected.id
    // The download mode follows authentication: SYNCHRONIZED when authenticated, ANONYMOUS
    // otherwise.
    if (token.isAuthentified) { // synchronized download
        this.downloadDLY(URL(url), token.token, DlyDownloader.Mode.SYNCHRONIZED)
    } else if (!token.isAuthentified) {// anonymous download
        this.downloadDLY(URL(url), token.token, DlyDownloader.Mode.ANONYMOUS)
    }

    // The cover is fetched right after the download starts, and this call returns early if the jpg
    // is already cached.
    this.downloadCover()
}

fun DLYDocument.streamCover(): InputStream{
    val file =this.fileCover()
    return file.inputStream()
}
/** Null when the cached cover can't be decoded. */
fun DLYDocument.bitmapCover(): Bitmap?{
    val bmp: Bitmap? = BitmapFactory.decodeFile(this.fileCover().absolutePath)
    return bmp
}

/**
 * The cover is cached as "<uniqueId>.jpg" under the URL path of the documents root, and it is
 * fetched only when that file is absent. mkdir creates only the last folder level.
 */
private fun DLYDocument.fileCover(): File {
    val folderPath = Document.documentsFolderRootPath
    val folder = File(URL(folderPath).path)
    if (!folder.exists())
        folder.mkdir()

    val coverFile = File(folder.absolutePath, "${this.uniqueId}.jpg")

    this.downloadCover()

    return coverFile

}

fun DLYDocument.downloadCover() {
    val folderPath = Document.documentsFolderRootPath
    val folder = File(URL(folderPath).path)
    if (!folder.exists())
        folder.mkdir()

    val coverFile = File(folder.absolutePath, "${this.uniqueId}.jpg")
    // An existing cover file is never refreshed.
    if (coverFile.exists()) return

    val inputStream = this.coverRequest()
    coverFile.createNewFile()
    val outputStream = coverFile.outputStream()
    try {
        inputStream.copyTo(outputStream)
    } catch (e: IOException) {
        // A partial cover would be taken for a cached one and never fetched again.
        coverFile.delete()
        throw e
    } finally {
        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/**
 * Throws when metadata is null or has no cover_url. The image URL is cover_url followed by
 * "/cover-medium.jpg".
 */
private fun DLYDocument.coverRequest(): InputStream {
    val metadata = this.metadata.also { if (it == null) throw Throwable("missing metadata document $uniqueId") }!!
    if (!metadata.has("cover_url")) throw Exception("missing information in metadata $uniqueId")
    val url = metadata.getString("cover_url") + "/cover-medium.jpg"
    return URL(url).openStream()
}
