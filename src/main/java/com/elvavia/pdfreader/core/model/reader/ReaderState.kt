package com.elvavia.pdfreader.core.model.reader

import android.content.res.Configuration
import android.content.res.Resources
import com.elvavia.pdfreader.core.InfosForLogger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.xml.Entity

/**
 * What the reader shows: the visible page indexes (0-based) with their labels, the reading mode
 * and, in article mode, the current entity.
 */
class ReaderState(
    val pages: List<Int>,
    val labels: List<String>,
    val mode: ModeType,
    val entity: Entity?
) {
    fun infosForLogger(): InfosForLogger = InfosForLogger(
        labels,
        mode,
        if (Resources.getSystem().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
        entity
    )
}
