/*
 * Holds page, mode, orientation and entity values, with equality by value across all four fields.
 */
package com.elvavia.pdfreader.core

import com.elvavia.pdfreader.core.model.xml.Entity

class InfosForLogger(
    val page: List<String> = listOf(),
    val mode: ModeType = ModeType.PDF ,
    var orientation: String = "portrait",
    val entity: Entity? = null
) {

    override fun equals(other: Any?): Boolean {
        return ((other as? InfosForLogger) != null
                && page == other.page
                && mode == other.mode
                && orientation == other.orientation
                && entity == other.entity)
    }

    /**
     * Only the page hash is multiplied by 31, and the others are summed. Changing the var
     * orientation changes the hash.
     */
    override fun hashCode(): Int {
        val result =   page.hashCode()
        return (result * 31 + mode.hashCode() + orientation.hashCode() + (entity?.hashCode() ?: 0))
    }
}
