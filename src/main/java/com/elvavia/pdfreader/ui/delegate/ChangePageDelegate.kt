package com.elvavia.pdfreader.ui.delegate

/**
 * Navigation calls the reader's parts make on the reader: back to reading (the bars toggle), a
 * state refresh after a page or article change, and a jump to an article by its id.
 */
interface ChangePageDelegate {
    fun returnToRead()
    fun needUpdateState()
    fun gotoEntity(entityId: String)
}
