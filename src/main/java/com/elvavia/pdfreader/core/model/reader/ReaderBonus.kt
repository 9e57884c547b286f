/*
 * Bonus entries in insertion order, plus PDF indexes; both empty by default.
 */
package com.elvavia.pdfreader.core.model.reader

data class ReaderBonus(
    val bonus: Map<String, Any> = LinkedHashMap(),
    val pdfIndex: List<Int> = emptyList()
)
