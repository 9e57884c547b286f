package com.elvavia.pdfreader.ui

// Page numbers shown to readers and stored in entities are 1-based; page indexes are 0-based.
fun Int.toBase0(): Int = this - 1

fun Int.toBase1(): Int = this + 1
