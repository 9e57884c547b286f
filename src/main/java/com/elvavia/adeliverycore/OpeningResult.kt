package com.elvavia.adeliverycore

/**
 * What JNICore.openResult tells of a handle. A value is ±(ordinal + 1): positive when open,
 * negative for the reason it is not.
 */
enum class OpeningResult(val value: Int) {
    DOCOPEN_OK(1),
    DOCOPEN_CLOSED(-2),
    DOCOPEN_FILE_NOT_FOUND(-3),
    DOCOPEN_BAD_FORMAT(-4)
}
