/*
 * Exposes an archive held by a DLYDataProvider as a PSPDFKit DataProvider, getting size, bytes and
 * password through JNICore calls on the archive handle. Each reading method holds this instance's
 * lock and first checks that the archive is open, so a closed archive yields zero, an empty array
 * or null. The size is cached once a positive value is read. Parcels carry the wrapped provider
 * and then the cached size, and both constructors read them back in that order.
 */
package com.elvavia.pdfreader.core.provider.pdf

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.pspdfkit.document.providers.DataProvider

class DlyPdfDataProvider : DataProvider, Parcelable {
    internal val dlyData: DLYDataProvider

    /**
     * Zero or less means unknown, so getSize asks JNICore again on every call until it gets a
     * positive size.
     */
    private var cachedSize: Long = 0
    internal val password: String?
        get() {
            // Null when the archive is closed or unencrypted; otherwise the native bytes are
            // decoded with the platform default charset.
            synchronized(this) {
                if (!dlyData.isOpen() || dlyData.isUnCrypted()) {
                    return null
                }
                return JNICore.getPassword(dlyData.getDlyArchive())?.let { String(it) }
            }
        }

    constructor(dlyData: DLYDataProvider) { this.dlyData = dlyData }

    /**
     * Used on API 33 and later for the typed readParcelable; the !! throws if the parcel holds a
     * null provider.
     */
    constructor(parcel: Parcel, clazz: Class<DLYDataProvider>) : this(
            parcel.readParcelable(DLYDataProvider::class.java.classLoader, clazz)!!) {
        cachedSize = parcel.readLong()
    }

    constructor(parcel: Parcel) : this(
            parcel.readParcelable<DLYDataProvider>(DLYDataProvider::class.java.classLoader)!!) {
        this.cachedSize = parcel.readLong()
    }
    override fun getSize(): Long {
        synchronized(this) {
            // A closed archive returns 0 without caching; an open one returning, say, 52000 is
            // stored, and later calls return 52000 without a native call.
            if (this.cachedSize <= 0) {
                var jFileSize: Long = 0
                if (this.dlyData.isOpen()) {
                    jFileSize = JNICore.getFileSize(this.dlyData.getDlyArchive())
                    this.cachedSize = jFileSize
                }
                return jFileSize
            }
            return this.cachedSize
        }
    }
    override fun getUid(): String {
        synchronized(this) {
            val jDocumentUid = this.dlyData.documentUid()
            // A null document uid from the wrapped provider becomes an empty string.
            return jDocumentUid ?: ""
        }
    }

    override fun getTitle(): String? {
        return null
    }
    override fun read(size: Long, offset: Long): ByteArray {
        synchronized(this) {
            // Both Long arguments are passed to JNICore as Int; a closed archive or a null native
            // block gives an empty array.
            if (this.dlyData.isOpen()) {
                val jFileReadBlock =
                    JNICore.getFileReadBlock(this.dlyData.getDlyArchive(), offset.toInt(), size.toInt())
                if (jFileReadBlock != null) {
                    return jFileReadBlock
                }
            }
            return ByteArray(0)
        }
    }
    override fun release() {
        synchronized(this) {
            // After closing, isOpen is false, so read, getSize (if not cached) and password return
            // empty values.
            this.dlyData.close()
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the order the Parcel constructors read: provider first,
        // then size.
        parcel.writeParcelable(this.dlyData, flags)
        parcel.writeLong(this.cachedSize)
    }

    companion object CREATOR : Parcelable.Creator<DlyPdfDataProvider> {
        override fun createFromParcel(parcel: Parcel): DlyPdfDataProvider {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                DlyPdfDataProvider(parcel, DLYDataProvider::class.java)
            } else {
                DlyPdfDataProvider(parcel)
            }
        }
        override fun newArray(size: Int): Array<DlyPdfDataProvider?> {
            return arrayOfNulls(size)
        }
    }
}
