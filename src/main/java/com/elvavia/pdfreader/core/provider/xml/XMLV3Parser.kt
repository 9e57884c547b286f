package com.elvavia.pdfreader.core.provider.xml

import com.elvavia.pdfreader.core.model.reader.ReaderBonus
import com.elvavia.pdfreader.core.model.xml.Entity

open class XMLV3Parser {

    var bonuses: ArrayList<ReaderBonus> = arrayListOf()
    var allentities: MutableList<Entity> = arrayListOf()
    var entities: MutableList<Entity> = mutableListOf()
    var sections: MutableList<Entity> = arrayListOf()


    /**
     * Each entity's index is its position in entities when this runs, so call it again after
     * entities is reordered or filtered.
     */
    fun mapIndex() {
        entities.forEachIndexed { index, entity ->
            entity.entityIndex = index
        }

    }

    fun release() {
        allentities.clear()
        entities.clear()
        sections.clear()
        bonuses.clear()
    }

    /**
     * An optional attribute as a Float: 0f when it is absent or not a number.
     */
    fun opt2Float(value: String?): Float = value?.toFloatOrNull() ?: 0f

    // Keeps the first entity of each run of consecutive entities sharing the same section.
    fun setSections() {
        val sectionEntities = arrayListOf<Entity>()
        var lastSection: String = ""

        entities.forEach {
            if (it.section != lastSection) {
                // Every entity needs a non-null section: a null one differs from lastSection and
                // fails on !! here.
                lastSection = it.section!!
                sectionEntities.add(it)
            }
        }
        sections = sectionEntities.toMutableList()
    }

}
