/*
 * Backs a thumbnail grid over a ReaderModel that shows all pages, bookmarks or bonuses. The filter
 * property pushes each change into LiveData. indexForFilterType turns a grid position into a PDF
 * page index before the thumb's label and bookmark flag are built. collectionSize gives the item
 * count for each type, and goto writes the chosen page back to the model.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.graphics.Bitmap
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.ascBookmarkSort
import com.elvavia.pdfreader.core.model.reader.ReaderModel
import com.elvavia.pdfreader.core.model.reader.Thumb
import com.elvavia.pdfreader.core.viewmodel.extension.Render
import com.elvavia.pdfreader.ui.SplitViewType
import io.reactivex.rxjava3.core.Single
import java.util.UUID
import kotlin.properties.Delegates

class SplitViewViewModel (val model: ReaderModel, var filterDefault: SplitViewType = SplitViewType.ALL) : ViewModel() {

    /**
     * Created on first access with the filter's value at that moment; after that the observable
     * filter pushes each new value through setValue, which must run on the main thread.
     */
    private val filterLiveData by lazy {
        MutableLiveData<SplitViewType>().also {
            it.value = filter
        }
    }

    var filter: SplitViewType by Delegates.observable (filterDefault) {
        _, _, newValue -> filterLiveData.value = newValue
    }

    fun hasBonus() : Boolean {
        return model.hasBonus
    }

    fun renderThumb(index: Int, size: Size, invertColor: Boolean) : Single<Bitmap>? {
        return model.document?.let {document ->
            Render.renderPage(index, document, size, invertColor)
        }
    }

    fun removeBookmarks(indexes: Set<Int>) {
        // filter copies the matching bookmarks into a new list first, so the loop walks that copy
        // rather than the provider's own list.
        model.bookmarksProvider?.bookmarks?.filter {
            indexes.contains(it.pageIndex)
            }?.forEach {
                model.bookmarksProvider?.removeBookmark(it)
        }
    }

    /**
     * Uses the published filter, not a parameter: if ascBookmarkSort returns pages [4,12,30],
     * position 1 maps to page 12, and a missing or empty list returns the position unchanged.
     */
    fun indexForFilterType(index: Int): Int = when (filterLiveData.value) {
        SplitViewType.BOOKMARK -> {
            model.bookmarksProvider?.bookmarks?.let {
                ascBookmarkSort(it)
            }?.let {
                if (it.isNotEmpty()) it[index].pageIndex else index
            }
        }

        SplitViewType.BONUS -> {
            model.bonuses.let {
                if (it.isNotEmpty()) it[index].pdfIndex.first() else index
            }
        }
        else -> index
    } ?: index


    fun collectionSize(type: SplitViewType): Int {
        // Without a document every type counts 0.
        model.document?.let {
            return when (type) {
                SplitViewType.BOOKMARK -> model.bookmarksProvider?.bookmarks?.size ?: 0
                SplitViewType.BONUS -> model.bonuses.size
                else -> it.pageCount
            }
        }
        return 0
    }

    fun thumb(index: Int): Thumb {
        // The label and the bookmark flag use this page index, while the returned position also
        // goes through the reading direction.
        val newIndex = indexForFilterType(index)
        model.document.let {
            if (it != null) {
                val readingDirectionIndex = ReaderUtils.indexForReadingDirection(newIndex, it.pageCount, model.isInverted)
                return Thumb(UUID.randomUUID(), it.getPageLabel(newIndex, true), readingDirectionIndex,
                    model.bookmarksProvider?.bookmarks?.any {
                        bookmark -> bookmark.pageIndex == newIndex
                        } ?: false
                )
            }
            // TODO: No document
            else return Thumb(UUID.randomUUID(), "n.c", 0, false)
        }
    }

    fun goto(index: Int) {
        model.pageIndex.value = index
    }
    fun type() : LiveData<SplitViewType> =  filterLiveData

    fun isInverted(): Boolean  = model.isInverted
}
