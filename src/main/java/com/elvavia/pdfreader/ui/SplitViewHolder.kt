/*
 * Holds the views of one split-view row through view binding. Setting pageIndex also writes it as
 * a string to the item view's tag, and setting isSelected shows or hides the mask overlay.
 */
package com.elvavia.pdfreader.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.databinding.PdfreaderItemSplitviewBinding
import io.reactivex.rxjava3.disposables.Disposable

class SplitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val binding: PdfreaderItemSplitviewBinding = PdfreaderItemSplitviewBinding.bind(itemView)
    val label: TextView = binding.label
    val thumbnail: ImageView = binding.thumbnail
    val favImg : ImageView = binding.fav
    private var mask : ConstraintLayout = binding.mask

    /**
     * Never assigned or disposed in this class; the code that starts work for this row owns it.
     */
    var disposable: Disposable? = null
    var pageIndex : Int = 0
        set(value) {
            itemView.tag = value.toString()
            field = value
        }

    var isSelected: Boolean = false
        set(value) {
            if (value) // should be visible
                mask.visibility = View.VISIBLE
            else {
                // INVISIBLE keeps the mask's space in the layout.
                mask.visibility = View.INVISIBLE
            }
            field = value
        }

}
