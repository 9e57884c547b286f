/*
 * Holds the metadata for one entity of a document, with its page size, image flags and surface
 * sums. The two surface methods divide a summed area by the page area to give a fraction of the
 * page. toMap turns the object into a field-name map by reflection.
 */
package com.elvavia.pdfreader.core.model.xml

@Suppress("unused")
class Entity {

    var id: String? = null
    var entityIndex : Int = 0
    var page: MutableList<Int> = mutableListOf()
    var title: String? = null
    var type: String? = null
    var pageIndex: List<Int> = emptyList()
    var section: String? = null
    var subSection: String? = null
    var creator: String? = null
    var firstImage: String? = null

    var firstImageSurface: Float = 0f

    var pageHeight: Float = 0f
    var pageWidth: Float = 0f

    var hasItemImage: Boolean = false
    var hasZonesForItemImage: Boolean = false

    var sumSurfaceEntity: Float = 0f

    fun entitySurface(): Float {
        // The sum is divided by the page area: 300 over a 10 by 60 page gives 0.5. With a zero
        // width or height, float division yields Infinity or NaN rather than throwing.
        return sumSurfaceEntity / (pageWidth * pageHeight)
    }

    fun surfaceFirstImage(): Float {
        return firstImageSurface / (pageWidth * pageHeight)
    }

    fun toMap(): Map<String, Any> {
        val jsonObject = mutableMapOf<String, Any>()

        // The map keys are the names of the backing fields that Java reflection sees.
        val fields = Entity::class.java.declaredFields
        for (field in fields) {
            if (field.name == "creator") {
                continue
            }

            val value = field.get(this)

            // Null fields are left out of the map, so its keys vary with what has been set.
            value?.let { jsonObject[field.name] = it }
        }
        return jsonObject
    }
}
