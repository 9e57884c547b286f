/*
 * Holds a TOC kind and its text, and builds a TocModel whose CSS class depends on the kind.
 * tocBackgroundColor reads the theme's style.css, takes the background-color of that class's rule
 * and stores it through backgroundColor, whose setter also updates the model. setEntityToGo
 * publishes the model's kind and entity id through entityToGo.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.model.xml.TocModel
import com.elvavia.pdfreader.core.provider.xml.RxeFileAccess
import java.io.File

class TocViewModel( val tocSize: TocSize, val toc: String) : ViewModel(),
    Parcelable {

    /**
     * The initializer sets the field without calling the setter, so model, which is declared
     * later, is not touched; later writes also reach model.
     */
    var backgroundColor = 0
        set(value) {
            field = value
            model.backgroundColor = value
        }

    val model = TocModel(tocSize, when(tocSize) {
        TocSize.FILTERED -> ".filtered-toc"
        else -> ".natif-toc-background"
    }, backgroundColor)

    val entityToGo = MutableLiveData<Pair<TocSize, String >>(Pair(TocSize.FULL, ""))

    fun goto() : LiveData<Pair<TocSize, String >> {
        return entityToGo
    }

    fun setEntityToGo(){
        // A null entity id is published as an empty string.
        entityToGo.value = Pair(model.tocSize, model.entityId?:"")
    }

    fun getTemplateId() : String {
        return when (tocSize){
            TocSize.FILTERED -> "filtered-toc"
            TocSize.FULL -> "toc"
        }
    }

    fun tocBackgroundColor(theme: Uri) {
        // A non-empty theme is used only if its path exists on disk; otherwise the bundled base
        // theme is read.
        val resourceResponse = if (theme != Uri.EMPTY && File(theme.path!!).exists()) {
            RxeFileAccess.themeFromUri(theme, "style.css")
        } else {
            RxeFileAccess.themeFromUri(
                Uri.parse("file://android_assets/rxe-base-stable"),
                "style.css"
            )
        }

        if (resourceResponse != null) {
            val text = resourceResponse.data.bufferedReader().use {
                it.readText()
            }
            // Captures the rule body up to its first closing brace:
            // ".filtered-toc{color:red;background-color: #FF0000;}" gives
            // "color:red;background-color: #FF0000;", and the second pattern then gives "
            // #FF0000".
            val regex = Regex("${model.cssName}\\{([^}]+)")
            val background = regex.find(text)?.destructured?.toList()?.first()
            background?.let {
                "background-color:([^;]+)".toRegex().find(it)?.destructured?.toList()?.first()
            }?.let {
                // Color.parseColor throws IllegalArgumentException on a value it cannot parse, so
                // the spaces around the value are left out.
                this.backgroundColor = Color.parseColor(it.trim())
            }
        }
    }

    // Parcelable
    private constructor(parcel: Parcel) : this(
        TocSize.valueOf(parcel.readString()!!),
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only tocSize, by name, and toc are written, in the order the private constructor reads
        // them; the background color is not written.
        parcel.writeString(tocSize.name)
        parcel.writeString(toc)
    }

    companion object CREATOR : Parcelable.Creator<TocViewModel> {
        override fun createFromParcel(parcel: Parcel): TocViewModel {
            return TocViewModel(parcel)
        }

        override fun newArray(size: Int): Array<TocViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
