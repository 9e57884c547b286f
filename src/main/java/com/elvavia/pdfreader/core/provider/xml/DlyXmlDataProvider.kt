/*
 * Loads table-of-contents data from the entry "xmlcontentv3.dat" of the archive held by a
 * DLYDataProvider. Construction runs startParse at once. If that entry is non-empty, startParse
 * opens it as a zip sub-file through JNICore and parses toc.json with TocParser. When toc.json is
 * empty it parses index.xml with IndexParser instead, copying the parser's entity, section and
 * bonus lists into the public fields. Archive checks and opening lock on dlyData, while parsing
 * and sub-file reads lock on this instance. Only dlyData is parcelled, so a recreated instance
 * parses the archive again.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.model.reader.ReaderBonus
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.DLYDataProvider

open class DlyXmlDataProvider(private val dlyData: DLYDataProvider) : Parcelable, XmlDataProvider {
    private var usesXmlV3 = false
    /**
     * Native sub-file handle, 0 when none; zsfIsOpen also needs xmlOpenResult to equal 1.
     */
    private var zipSubFileHandle: Long = 0
    var xmlOpenResult: Int = 0
    var allentities: MutableList<Entity> = mutableListOf()
    var entities: List<Entity> = emptyList()
    var sections: List<Entity> = emptyList()
    var bonuses: List<ReaderBonus> = emptyList()
    /**
     * True only when toc.json was found with content; false after falling back to index.xml or
     * when nothing was parsed.
     */
    var hasToc: Boolean = false

    /**
     * API 33+ path; the !! throws on a null provider, and the primary constructor's init block
     * then parses the archive.
     */
    constructor(parcel: Parcel, clazz: Class<DLYDataProvider>) : this(
        parcel.readParcelable(
            DLYDataProvider::class.java.classLoader, clazz
        )!!
    )

    constructor(parcel: Parcel) : this(
        parcel.readParcelable<DLYDataProvider>(
            DLYDataProvider::class.java.classLoader
        )!!
    )

    /**
     * Placed after the property initializers, so startParse overwrites their defaults rather than
     * being overwritten by them.
     */
    init {
        startParse()
    }

    override fun checkHasXmlV3Content(): Boolean {
        synchronized(this.dlyData) {
            if (!this.dlyData.isOpen()) {
                return false
            }
            // The whole entry is read into memory only to test that it exists and is non-empty.
            val xmlv3 =
                JNICore.getFile(this.dlyData.getDlyArchive(), "xmlcontentv3.dat")
            return xmlv3 != null && xmlv3.size > 0
        }
    }

    override fun open() {
        // A failed open leaves xmlOpenResult other than 1, so zsfIsOpen stays false and the next
        // call fetches a new handle and tries again.
        if (!zsfIsOpen()) {
            synchronized(this.dlyData) {
                this.zipSubFileHandle = JNICore
                    .getZipSubFile(this.dlyData.getDlyArchive(), "xmlcontentv3.dat")
                this.xmlOpenResult = JNICore.zipSubFileOpen(this.zipSubFileHandle)
            }
        }
    }

    override fun zsfIsOpen() : Boolean {
        return this.zipSubFileHandle != 0L && this.xmlOpenResult == 1
    }

    /**
     * Returns an empty array both when the sub-file is not open and when the name is missing
     * (index -1); null comes only from the native read.
     */
    override fun getSubFile(filename: String): ByteArray? {
        synchronized(this) {
            if (this.zsfIsOpen()) {
                val fileIndex =
                    JNICore.zipSubFileGetFileIndex(this.zipSubFileHandle, filename)
                return if (fileIndex > -1) {
                    JNICore.zipSubFileReadFile(this.zipSubFileHandle, fileIndex)
                } else {
                    ByteArray(0)
                }
            }
            return ByteArray(0)
        }
    }


    /**
     * Returns this whenever v3 content exists, even if neither parser ran, and null when it does
     * not, leaving every list at its default.
     */
    fun startParse(): DlyXmlDataProvider? {
        synchronized(this) {
            var xmlBytes: ByteArray?
            if (this.checkHasXmlV3Content()) {
                this.open()
                usesXmlV3 = true
                // toc.json takes precedence; index.xml is only read when toc.json is empty
                xmlBytes = this.getSubFile("toc.json")
                // A null toc.json result skips both parsers, so the lists stay empty.
                if (xmlBytes != null) {
                    if (xmlBytes.isNotEmpty()) {
                        hasToc = true
                        val parser = TocParser()
                        parser.parse(xmlBytes)
                        this.allentities = parser.allentities
                        this.entities = parser.entities
                        this.sections = parser.sections
                        this.bonuses = parser.bonuses
                    } else {
                        hasToc = false
                        xmlBytes = this.getSubFile("index.xml")
                        if (xmlBytes != null) {
                            val parser = IndexParser()
                            parser.parse(xmlBytes)
                            this.allentities = parser.allentities
                            this.entities = parser.entities
                            this.sections = parser.sections
                            this.bonuses = parser.bonuses
                        }
                    }
                }
                return this
            }
            return null
        }
    }

    override fun release() {
        // The native handle is freed and zeroed before the archive is closed; bonuses and hasToc
        // keep their parsed values.
        synchronized(this) {
            val zipSubFileHandle: Long = this.zipSubFileHandle
            if (zipSubFileHandle != 0L) {
                JNICore.releaseSubFile(zipSubFileHandle)
                this.zipSubFileHandle = 0L
            }
            this.dlyData.close()
            this.allentities.clear()
            this.entities = emptyList()
            this.sections = emptyList()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the archive provider is written; handle, flags and parsed lists are rebuilt by the
        // init block when read back.
        parcel.writeParcelable(this.dlyData, flags)
    }

    companion object CREATOR : Parcelable.Creator<DlyXmlDataProvider> {
        override fun createFromParcel(parcel: Parcel): DlyXmlDataProvider {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                DlyXmlDataProvider(parcel, DLYDataProvider::class.java)
            } else {
                DlyXmlDataProvider(parcel)
            }
        }

        override fun newArray(size: Int): Array<DlyXmlDataProvider?> {
            return arrayOfNulls(size)
        }
    }
}
