package com.elvavia.adeliverycore

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * Reads DLY containers through handles: a positive Long per opened archive or zip sub-file, 0 for
 * none. A failed open returns its (negative) OpeningResult value as the handle, so openResult tells
 * why and nothing stays held.
 *
 * The DLY container is a zip archive holding:
 * - `dly.properties` (UTF-8): `uid`, `serial` (e.g. `AB12-345-678-9`), `password` (only when the PDF
 *   is encrypted), `leftToRight` (`true`/`false`, default true) and `summary` (1-based summary page);
 * - `document.pdf`: the PDF, stored uncompressed so that blocks are read in place, encrypted
 *   with the standard PDF security handler and `password` as user password when one is set;
 * - `thumbnails/<index>.jpg`: one encoded image (JPEG or PNG) per page, by 0-based page index;
 * - any other entry is a named file, e.g. `xmlcontentv3.dat` (itself a zip: `toc.json` or
 *   `index.xml`, `Entities/Entity<N>.xml`, `Images/<name>`).
 */
object JNICore {

    enum class DlyArchiveOpenType { FULL }

    /** The application context, set by the application when it starts. */
    @JvmStatic
    var globalContext: Context? = null

    private const val PROPERTIES = "dly.properties"
    private const val PDF = "document.pdf"

    private class Archive(val zip: ZipFile, val properties: Properties, val pdf: ZipEntry)

    private val nextHandle = AtomicLong(1)
    private val archives = ConcurrentHashMap<Long, Archive>()
    private val subFiles = ConcurrentHashMap<Long, SubFile>()

    private class SubFile(val data: ByteArray) {
        var entries: List<Pair<String, ByteArray>> = emptyList()
    }

    @JvmStatic
    fun openArchive(path: String, type: DlyArchiveOpenType): Long {
        if (!File(path).isFile) return OpeningResult.DOCOPEN_FILE_NOT_FOUND.value.toLong()
        val zip = try {
            ZipFile(path)
        } catch (e: IOException) {
            return OpeningResult.DOCOPEN_BAD_FORMAT.value.toLong()
        }
        val properties = Properties()
        val pdf = zip.getEntry(PDF)
        val meta = zip.getEntry(PROPERTIES)
        if (pdf == null || meta == null) {
            zip.close()
            return OpeningResult.DOCOPEN_BAD_FORMAT.value.toLong()
        }
        zip.getInputStream(meta).reader(Charsets.UTF_8).use { properties.load(it) }
        val handle = nextHandle.getAndIncrement()
        archives[handle] = Archive(zip, properties, pdf)
        return handle
    }

    @JvmStatic
    fun openResult(handle: Long): Int = when {
        handle < 0 -> handle.toInt()
        archives.containsKey(handle) -> OpeningResult.DOCOPEN_OK.value
        else -> OpeningResult.DOCOPEN_CLOSED.value
    }

    @JvmStatic
    fun closeArchive(handle: Long) {
        archives.remove(handle)?.zip?.close()
    }

    @JvmStatic
    fun isUncrypt(handle: Long): Boolean = archives[handle]?.properties?.getProperty("password").isNullOrEmpty()

    @JvmStatic
    fun getPassword(handle: Long): ByteArray? = property(handle, "password")

    @JvmStatic
    fun getUid(handle: Long): ByteArray? = property(handle, "uid")

    @JvmStatic
    fun getSerial(handle: Long): ByteArray? = property(handle, "serial")

    @JvmStatic
    fun getSummary(handle: Long): Int = archives[handle]?.properties?.getProperty("summary")?.toIntOrNull() ?: 0

    @JvmStatic
    fun getIsLeftToRight(handle: Long): Boolean =
        archives[handle]?.properties?.getProperty("leftToRight")?.toBoolean() ?: true

    @JvmStatic
    fun getFileSize(handle: Long): Long = archives[handle]?.pdf?.size ?: 0

    /** Up to [size] bytes of the PDF from [offset]; fewer at its end, null when not open. */
    @JvmStatic
    fun getFileReadBlock(handle: Long, offset: Int, size: Int): ByteArray? {
        val archive = archives[handle] ?: return null
        val count = size.toLong().coerceAtMost(archive.pdf.size - offset).coerceAtLeast(0).toInt()
        return DataInputStream(archive.zip.getInputStream(archive.pdf)).use {
            it.skipBytes(offset)
            ByteArray(count).also(it::readFully)
        }
    }

    @JvmStatic
    fun getThumbNail(handle: Long, page: Int): ByteArray? = getFile(handle, "thumbnails/$page.jpg")

    @JvmStatic
    fun getFile(handle: Long, name: String): ByteArray? {
        val archive = archives[handle] ?: return null
        val entry = archive.zip.getEntry(name) ?: return null
        return archive.zip.getInputStream(entry).use { it.readBytes() }
    }

    /** A handle on the zip held in the named file, opened by zipSubFileOpen; 0 when it is absent. */
    @JvmStatic
    fun getZipSubFile(handle: Long, name: String): Long {
        val bytes = getFile(handle, name) ?: return 0
        val sub = nextHandle.getAndIncrement()
        subFiles[sub] = SubFile(bytes)
        return sub
    }

    /** Reads the sub-file's entries: 1 when done, 0 when the handle is unknown or it holds no zip entry. */
    @JvmStatic
    fun zipSubFileOpen(sub: Long): Int {
        val subFile = subFiles[sub] ?: return 0
        val entries = mutableListOf<Pair<String, ByteArray>>()
        try {
            ZipInputStream(ByteArrayInputStream(subFile.data)).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }
                    .forEach { entries.add(it.name to zip.readBytes()) }
            }
        } catch (e: IOException) {
            return 0
        }
        subFile.entries = entries
        return if (entries.isEmpty()) 0 else 1
    }

    /** The index of an entry, named from the zip's root with or without a leading slash; -1 when missing. */
    @JvmStatic
    fun zipSubFileGetFileIndex(sub: Long, entry: String): Int =
        subFiles[sub]?.entries?.indexOfFirst { it.first == entry.removePrefix("/") } ?: -1

    @JvmStatic
    fun zipSubFileReadFile(sub: Long, index: Int): ByteArray? = subFiles[sub]?.entries?.getOrNull(index)?.second

    @JvmStatic
    fun releaseSubFile(sub: Long) {
        subFiles.remove(sub)
    }

    private fun property(handle: Long, key: String): ByteArray? =
        archives[handle]?.properties?.getProperty(key)?.takeIf { it.isNotEmpty() }?.toByteArray()
}
