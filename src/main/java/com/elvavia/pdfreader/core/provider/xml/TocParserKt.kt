@file:JvmName("TocParserKt")

package com.elvavia.pdfreader.core.provider.xml

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Throws ClassCastException if an element is not a JSONObject.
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
        // Going through toString accepts both 5 and "5"; 5.0 or text throws NumberFormatException.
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
        // Only pdfPages becomes List<Int>; other arrays and objects stay org.json types, and JSON
        // null stays JSONObject.NULL.
        map[key] = if(key == "pdfPages") (this.get(key) as JSONArray).toIntArray() else this[key]
    }

    return map
}
