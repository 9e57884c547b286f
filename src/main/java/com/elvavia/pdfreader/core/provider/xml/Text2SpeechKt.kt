@file:JvmName("Text2SpeechKt")

package com.elvavia.pdfreader.core.provider.xml

// Splits the text into non-empty sentences on "\n" markers and ". " separators
fun clearText(string: String): MutableList<String> =
    string.replace("\\n", "__")
        .split(Regex("(__)|(\\. )"))
        .filter { it.isNotEmpty() }
        .toMutableList()
