package com.elvavia.logger

/**
 * Keys of the analytics data
 */
enum class DataKey {
    CATEGORY,
    ACTION,
    LABEL,
    TYPE,
    SECTION,
    PAGE_NUMBER,
    TIMESTAMP,
    DOCUMENT_NUMBER,
    DOCUMENT_TITLE,
    PUBLICATION_TITLE,
    RELEASE_DATE;

    /**
     * The name as the loggers send it, e.g. "page_number" for PAGE_NUMBER
     */
    val lowercase: String
        get() = name.lowercase()
}
