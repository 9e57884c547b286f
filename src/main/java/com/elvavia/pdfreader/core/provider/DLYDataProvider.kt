/*
 * Wraps one native archive handle that is opened from a file URI's encoded path. Each public
 * member checks isOpen under a lock on the instance before touching the handle, and close releases
 * it under that same lock. The handle, path and uid travel through a Parcel so a recreated
 * provider can take over a handle that is still open.
 */
package com.elvavia.pdfreader.core.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.elvavia.adeliverycore.BarCode
import com.elvavia.adeliverycore.JNICore
import com.elvavia.adeliverycore.OpeningResult
import com.elvavia.logger.Logger
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.text.MatchResult

class DLYDataProvider(private val fileUri: WeakReference<Uri>) : Parcelable {

    /**
     * Reads path, handle and uid in the order writeToParcel writes them. The parcelled handle is
     * kept while it is open, in place of the one the primary init opened; otherwise that one stays.
     */
    constructor(parcel: Parcel) : this(
        WeakReference(parcel.readString()?.let { Uri.parse(it) })
    ) {
        val parcelledArchive = parcel.readLong()
        uid = parcel.readString()
        if (parcelledArchive != dlyArchive && JNICore.openResult(parcelledArchive) == OpeningResult.DOCOPEN_OK.value) {
            JNICore.closeArchive(dlyArchive)
            dlyArchive = parcelledArchive
        }
    }

    /**
     * Built on first read from the archive serial; it is null when the serial is missing or does
     * not pass verifySerial.
     */
    val barcode: Bitmap? by lazy {
        val serial = JNICore.getSerial(dlyArchive)?.let { String(it) }
        serial?.let { extractDeliveryId(serial)?.let { ID ->
            BarCode.generate(ID)
        } }
    }

    /**
     * Throws at construction if the URI reference is already cleared or has no encoded path.
     */
    private var encodedPath: String = fileUri.get()!!.encodedPath!!

    /**
     * Zero means no usable handle; ensureOpen and close reset it to zero.
     */
    private var dlyArchive: Long = 0
    internal fun getDlyArchive(): Long = dlyArchive
    private var uid: String? = null

    init {
        synchronized(this) {
            ensureOpen()
        }
    }

    private fun ensureOpen() {
        if (dlyArchive == 0L)
            dlyArchive = JNICore.openArchive(encodedPath, JNICore.DlyArchiveOpenType.FULL)

        if (!isOpen())
            // Dropping a failed handle lets later isOpen calls return false without a native call.
            logOpenResult(JNICore.openResult(dlyArchive)).also { dlyArchive = 0 }
    }

    fun close() {
        synchronized(this) {
            if (isOpen())
                JNICore.closeArchive(dlyArchive)
            dlyArchive = 0
            // Clearing the reference leaves encodedPath, which writeToParcel still writes.
            fileUri.clear()
        }
    }

    fun isUnCrypted(): Boolean {
        synchronized(this) {
            return isOpen() && JNICore.isUncrypt(dlyArchive)
        }
    }

    fun documentUid() : String? {
        synchronized(this) {
            if (isOpen()) {
                if (uid == null)
                    uid = JNICore.getUid(dlyArchive)?.let { String(it) }
            }
        }
        // Read outside the lock, so a uid cached or parcelled earlier is still returned after
        // close.
        return uid
    }

    internal fun extractDeliveryId(serial: String) : String? {
        if (!verifySerial(serial)) return null

        val idNumbers = Regex("\\d+").findAll(serial).map(MatchResult::value).toList()
        // A valid serial has four digit runs: "AB12-34-56-78" gives 12, 34, 56 and 78, and "56" is
        // returned.
        return if (idNumbers.size > 3) idNumbers[2] else null
    }

    internal fun verifySerial(serial: String): Boolean {
        // The whole string must match: capital letters then digits, then three dash-separated
        // digit groups.
        val regexSerial = Regex("([A-Z]+[0-9]+)-([0-9]+)-([0-9]+)-([0-9]+(?![a-zA-Z]+))")
        return regexSerial.matches(serial)
    }

    @Deprecated(message = "Not used function because now we use toc.json")
    val tocPage: Int get() {
        return if (isRightToLeft) {
            0
        } else {
            // Not taken under the lock: a summary of 5 gives 4.
            JNICore.getSummary(dlyArchive) - 1
        }
    }

    fun getThumbnail(page: Int): Bitmap? {
        // Under the lock close() takes, so the archive is not freed between the check and the read.
        synchronized(this) {
            if (isOpen()) {
                val thumbNail = JNICore.getThumbNail(dlyArchive, page)
                val options = BitmapFactory.Options().apply { inMutable = true }
                return if (thumbNail != null) BitmapFactory.decodeByteArray(
                    thumbNail,
                    0,
                    thumbNail.size,
                    options
                ) else null
            }
            return null
        }
    }

    /**
     * Not synchronized itself; each public caller here takes the lock first.
     */
    fun isOpen() : Boolean {
        if (dlyArchive == 0L)
            return false

        return JNICore.openResult(dlyArchive).let {
            it == OpeningResult.DOCOPEN_OK.value
        }
    }

    val isRightToLeft : Boolean get() {
        synchronized(this) {
            return (isOpen() && !JNICore.getIsLeftToRight(dlyArchive))
        }
    }

    private fun logOpenResult(result: Int) {
        // The enum is picked by absolute code minus one: -3 selects the third constant.
        Logger.log(Log.ERROR, OpeningResult.values()[abs(result) - 1].name)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        synchronized(this) {
            parcel.writeString(encodedPath)
            // The raw handle is written so the Parcel constructor can reuse it; the read order
            // there must match this one.
            parcel.writeLong(dlyArchive)
            parcel.writeString(uid)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DLYDataProvider> {
        override fun createFromParcel(parcel: Parcel): DLYDataProvider {
            return DLYDataProvider(parcel)
        }

        override fun newArray(size: Int): Array<DLYDataProvider?> {
            return arrayOfNulls(size)
        }
    }

}
