package com.elvavia.pdfreader.core.model.reader

import java.util.UUID

/**
 * One cell of the split view: the page label, the page index to render and whether the page is
 * bookmarked.
 */
data class Thumb(
    val id: UUID,
    val label: String?,
    val pageIndex: Int,
    val hasBookmark: Boolean
)
