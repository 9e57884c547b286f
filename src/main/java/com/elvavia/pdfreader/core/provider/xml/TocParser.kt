/*
 * Builds the reader's table of contents from a JSON document that holds an entities array and a
 * bonus array. parse turns each array into plain maps with the extension functions below, builds
 * Entity objects from the entities and hands them to the inherited indexing steps, then wraps each
 * bonus in a ReaderBonus. Page numbers arrive one-based under pdfPages and are shifted to
 * zero-based indices.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.util.Log
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.reader.ReaderBonus
import com.elvavia.pdfreader.core.model.xml.Entity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TocParser : XMLV3Parser() {

    fun parse(jsonData: ByteArray) {
        val data = String(jsonData, Charsets.UTF_8)
        try {
            val jsonObject = JSONObject(data)
            val entitiesArray = jsonObject.getJSONArray("entities")
            val entities = entitiesArray.toArraylist()

            // The order matters: entities are collected and copied before mapIndex and setSections
            // run. A missing bonus array throws after this point, so the entities stay set while
            // bonuses keeps its old value, and the exception is only logged.
            setEntities(entities)
            this.entities.addAll(allentities)
            mapIndex()
            setSections()

            val listBonus: ArrayList<ReaderBonus> = ArrayList()

            val bonusesArray = jsonObject.getJSONArray("bonus")
            bonusesArray.toArraylist().mapTo(listBonus) {
                @Suppress("UNCHECKED_CAST")
                ReaderBonus(
                    bonus = it as Map<String, Any>,
                    pdfIndex = it["pdfPages"]?.let {
                            // Pages [3, 4] become indices [2, 3]; a bonus without pdfPages gets
                            // index 0.
                            page -> (page as MutableList<Int>).map { index -> index - 1}
                    } ?: listOf(0)
                )
            }
            bonuses = listBonus
        } catch (e: JSONException) {
            Logger.log(Log.ERROR, e.localizedMessage!!)
        }
    }

    fun setEntities(entities: ArrayList<Map<String, Any?>>) {
        for (map in entities) {
            val entity = Entity()
            // Calling toString on a missing key gives the text null, not a Kotlin null.
            entity.id = map["id"].toString()
            entity.creator = map["creator"].toString()
            entity.section = map["section"].toString()
            entity.title = map["title"].toString()
            entity.type = map["type"].toString()

            entity.pageHeight = 1f
            entity.pageWidth = 1f

            entity.firstImage = map["firstImage"]?.toString()
            entity.hasItemImage = entity.firstImage != null
            entity.hasZonesForItemImage = entity.hasItemImage

            // A missing surface defaults to 0f, and that same value is used for both fields.
            entity.sumSurfaceEntity = map["firstImageSurface"]?.toString()?.toFloat() ?: 0f
            entity.firstImageSurface = entity.sumSurfaceEntity
            map["pdfPages"]?.let { page ->
                entity.page = page as MutableList<Int>
            }
            entity.pageIndex = entity.page.map { index -> index - 1}
            allentities.add(entity)
        }
    }
}

/**
 * Every element must be a JSONObject, or the cast throws.
 */
fun JSONArray.iterator(): Iterator<JSONObject> =
    (0 until length()).asSequence().map {
        get(it) as JSONObject
    }.iterator()

@Throws(JSONException::class)
fun JSONArray.toArraylist(): ArrayList<Map<String, Any?>> {
    val list = arrayListOf<Map<String, Any?>>()
    for (jsonObj in this.iterator()) {
        list.add(jsonObj.toMutableMap())
    }
    return list
}

@Throws(JSONException::class)
fun JSONArray.toIntArray(): List<Int> {
    val list = arrayListOf<Int>()
    val size = this.length()
    for (i in 0 until size) {
        list.add(this.get(i).toString().toInt())
    }
    return list
}

@Throws(JSONException::class)
fun JSONObject.toMutableMap(): Map<String, Any?> {
    val iterator = this.keys()
    val map = mutableMapOf<String, Any?>()
    while (iterator.hasNext()) {
        val key = iterator.next()
        // Only pdfPages is converted, into a List<Int> that the parser later casts; all other
        // values, including nested arrays and objects, stay as org.json types.
        map[key] = if(key == "pdfPages") (this.get(key) as JSONArray).toIntArray() else this[key]
    }

    return map
}
