/*
 * Binds thumbnails from the split-view model into a grid and marks the pages chosen for deletion.
 * The item count and each thumb come from the model. The caller's updateUI callback fills the
 * holder's views first, and then the adapter sets pageIndex and the selection mask from toDelete.
 * Toggling a page redraws only its row, and recycled rows free their bitmap.
 */
package com.elvavia.pdfreader.ui

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.model.reader.Thumb
import com.elvavia.pdfreader.core.viewmodel.SplitViewViewModel

internal class SplitViewAdapter(val model: SplitViewViewModel, val updateUI : (Pair<SplitViewHolder, Thumb>) -> Unit) :
    RecyclerView.Adapter<SplitViewHolder>() {

    /**
     * List of pageIndex of bookmarks that should be deleted
     */
    var toDelete = arrayListOf<Int>()


    private fun recycleThumbnail(holder: SplitViewHolder) {
        // Recycle the bitmap currently shown by the thumbnail
        val d = holder.thumbnail.drawable
        if (d != null) {
            val bd = d as? BitmapDrawable
            if (bd != null) {
                val b = bd.bitmap
                if (b != null) {
                    if (!b.isRecycled) {
                        // Recycling frees the pixel memory, and onViewRecycled then clears the
                        // drawable so the view never draws a recycled bitmap.
                        b.recycle()
                    }
                }
            }
        }
    }

    fun clearBookmarkToDelete() {
        toDelete.clear()

    }

    override fun getItemCount(): Int {
        return model.collectionSize(model.filter)
    }


    /**
     * Toggles by page index, not by position: tapping page 7 twice adds 7 and then removes it. The
     * position only tells which row to redraw.
     */
    fun selectBookmarkToDelete(pageIndex: Int, position: Int) {
        if (toDelete.contains(pageIndex)) {
            toDelete.remove(pageIndex)
        } else {
            toDelete.add(pageIndex)
        }

        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: SplitViewHolder, position: Int) {
        val thumb = model.thumb(position)
        updateUI(Pair(holder,thumb))

        holder.pageIndex = thumb.pageIndex
        // Reset first because holders are reused, so a row masked earlier must not stay masked for
        // an unselected page.
        holder.isSelected = false
        if (toDelete.contains(holder.pageIndex)) {
            holder.isSelected = true
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SplitViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.pdfreader_item_splitview, parent, false)

        return SplitViewHolder(v)
    }

    override fun onViewRecycled(holder: SplitViewHolder) {
        super.onViewRecycled(holder)
        recycleThumbnail(holder);
        holder.thumbnail.setImageDrawable(null)
    }


}
