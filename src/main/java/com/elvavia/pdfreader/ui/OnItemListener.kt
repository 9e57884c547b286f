package com.elvavia.pdfreader.ui

/**
 * Receives the adapter position of a tapped grid item.
 */
interface OnItemListener {
    fun onItemClick(position: Int)
}
