/*
 * Exposes a DlyXmlDataProvider's entity list to a reader screen. It keeps a current entity index
 * that is clamped to the list and mirrored into LiveData. Page queries match the entities whose
 * pageIndex lists overlap a page set, and setting currentPdfPageIndex moves the current entity
 * through that same lookup. The TOC and the images are read as subfiles of the provider.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.model.xml.ImageInfos
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import org.json.JSONArray

class RxeViewModel (
    val provider: DlyXmlDataProvider,
    val theme: Uri,
    val isInverted: Boolean = false
) : ViewModel(), Parcelable {

    private val currentEntityIndexLiveData = MutableLiveData(0)
    fun currentEntityIndex() : LiveData<Int> {
        return currentEntityIndexLiveData
    }

    /**
     * Computed once from the list size when the object is built, so it is -1 when there are no
     * entities.
     */
    var maxEntityIndex =  provider.entities.size - 1

    var currentEntityIndex = 0
        set(value) {
            // With five entities the bound is 4, so 7 stores 4 and -2 stores 0, and observers then
            // receive the stored value.
            field = if (value > maxEntityIndex) maxEntityIndex else if (value < 0) 0 else value
            currentEntityIndexLiveData.value = field
        }

    /**
     * Keeps, in list order, the entities that share any page with pdfIndexes: {2,5} matches an
     * entity on pages [5,6].
     */
    fun entitiesAt(pdfIndexes: Set<Int>): List<Entity> {
        return provider.entities.filter {
            pdfIndexes.intersect(it.pageIndex.toSet()).isNotEmpty()
        }
    }

    fun entity(identifier: String) : Entity? {
        return provider.entities.filter {
            it.id == identifier
        }.getOrNull(0)
    }

    fun  entityAt(index: Int) : Entity? {
        // Out-of-range indexes are clamped rather than rejected: with three entities, entityAt(9)
        // returns the entity at 2, and an empty list gives null.
        val i = if (index < 0) 0 else if (index > maxEntityIndex) maxEntityIndex else index
        return if (maxEntityIndex >= 0 && i < provider.entities.size)
            provider.entities[i]
        else
            null
    }

    fun entityCount(pdfIndexes: Set<Int>): Int {
        return entitiesAt(pdfIndexes).size
    }

    fun filteredToc(pageIndexes: Set<Int>): String {
        val entities = provider.entities.filter {
            // Only an entity's first page is tested. With pageIndexes {3}, pages [3,4] match but
            // [2,3] do not, nor does an entity without pages.
            !pageIndexes.isEmpty() && pageIndexes.contains(it.pageIndex.firstOrNull())
        }.map { it.toMap() }
        return JSONArray(entities).toString().let {
            "{entities:$it}"
        }
    }

    var currentPdfPageIndex = 0
        get() = if (provider.entities.isNotEmpty() && provider.entities[currentEntityIndex].pageIndex.isNotEmpty())
            provider.entities[currentEntityIndex].pageIndex.first()
        else
            0
        set(value) {
            field = value
            // The current entity becomes the first one covering the page, chosen by its
            // entityIndex, and if no entity covers the page the current entity stays as it is.
            val index = entitiesAt(setOf(value))
                if (index.isNotEmpty())
                    currentEntityIndex = index.first().entityIndex
        }

    val numbersOfEntities : Int
        get() = provider.entities.size

    fun getToc(): String? {
        if (provider.hasToc) {
            val bytes = provider.getSubFile("toc.json")
            if (bytes != null && bytes.isNotEmpty()) {
                return String(bytes, Charsets.UTF_8)
            }
        }
        return null
    }

    fun imageForXmlArchive(imageInfos: ImageInfos): ByteArray? {
        return if (imageInfos.src != null && provider.checkHasXmlV3Content()) {
            // Rewrites the API prefix, so "/api/document/current/xmlv3/image/a.png" is read from
            // the archive as "/Images/a.png".
            provider.getSubFile(imageInfos.src!!.replace("/api/document/current/xmlv3/image", "/Images"))
        }
        else null
    }

    // Parcelable implementation
    private constructor(parcel: Parcel) : this(
        provider = parcel.readParcelable(RxeViewModel::class.java.classLoader)!!,
        theme = parcel.readParcelable(RxeViewModel::class.java.classLoader)!!,
        isInverted = parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the private Parcel constructor: provider, then theme, then
     * isInverted as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(provider, flags)
        parcel.writeParcelable(theme, flags)
        parcel.writeInt(if (isInverted) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RxeViewModel> {
        override fun createFromParcel(parcel: Parcel): RxeViewModel {
            return RxeViewModel(parcel)
        }

        override fun newArray(size: Int): Array<RxeViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
