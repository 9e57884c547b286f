/*
 * unzip extracts an archive into a folder and reports progress per entry, and getMimeType picks a
 * content type from a file name. removeOldFiles empties the app's data folder through
 * deleteContent. A preferences flag makes this happen only once.
 */
package com.elvavia.hybridwebapp.tools

import android.content.Context
import android.webkit.MimeTypeMap

import java.io.File
import java.util.zip.ZipFile

fun unzip(src: File, dest: File, callback: UnzipCallback? = null): File? {
    try {
        if (!src.exists()) return null

        val zip = ZipFile(src.absolutePath)
        if (!dest.exists()) dest.mkdirs()

        zip.use {
            // The total is counted first, so each callback reports the entry index against a fixed
            // total, e.g. 3 of 10.
            val entriesCount = zip.entries().toList().size
            zip.entries().toList().forEachIndexed { index, entry ->
                zip.getInputStream(entry).use { input ->
                    val outputFile = File(dest, entry.name)
                    // only write entries that stay inside dest
                    if (!entry.isDirectory && outputFile.canonicalPath.startsWith(dest.canonicalPath + File.separator)) {
                        outputFile.parentFile?.mkdirs()
                        outputFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    // Every entry is reported, skipped ones included, so a full run ends at
                    // entriesCount of entriesCount.
                    callback?.unzipProgress((index+1), entriesCount)
                }
            }
        }
        zip.close()
        return dest
    } catch (e: Exception) {
        e.printStackTrace()
        // A corrupt archive or a write error returns null, and any files already written stay in
        // dest.
        return null
    }
}

fun getMimeType(fileName: String): String {
    var type: String? = null
    var extension = MimeTypeMap.getFileExtensionFromUrl(fileName)!!

    // let's guess from the part after last point
    if (extension.isEmpty()) {
        val lastPointIndex = fileName.lastIndexOf('.')
        // A name with no dot gets the generic binary type, and the lookup below is skipped.
        if (lastPointIndex == -1) {
            type = "application/octet-stream"
        } else {
            extension = fileName.substring(lastPointIndex + 1)
        }
    }

    if (extension.isNotEmpty()) {
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        // if its still not found, lets guess from more rules (ie for svg, javascript etc)
        if (type == null) {
            type = when (extension) {
                "js" -> "application/javascript"
                "woff" -> "application/font-woff"
                "woff2" -> "application/font-woff2"
                "ttf" -> "application/x-font-ttf"
                "otf" -> "font/otf"
                "eot" -> "application/vnd.ms-fontobject"
                "svg" -> "image/svg+xml"
                "json" -> "application/json"
                else -> null
            }
        }
    }

    if (type == null) {
        // Reached when an extension is in neither the platform table nor the fallback list.
        throw Exception("Did not find MimeType for extension \"$extension\" ($fileName)")
    }
    return type
}

fun removeOldFiles(context: Context) {
    val prefs = context.getSharedPreferences("RETROCOMPATIBILITY", Context.MODE_PRIVATE)
    val oldFilesRemoved = prefs.getBoolean("oldFilesRemoved", false)
    if (!oldFilesRemoved) {
        deleteContent(File(context.applicationInfo.dataDir))
        // The flag is saved only after the wipe, so if the process dies midway, the next call
        // wipes again.
        prefs.edit().putBoolean("oldFilesRemoved", true).apply()
    }
}

fun deleteContent(folder: File) {
    for (file in folder.listFiles()) {
        // Folders are emptied first because deleting a non-empty directory fails.
        if (file.isDirectory) deleteContent(file)
        file.delete()
    }
}
