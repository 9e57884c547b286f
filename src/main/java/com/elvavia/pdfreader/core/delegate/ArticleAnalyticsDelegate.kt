package com.elvavia.pdfreader.core.delegate

import com.elvavia.pdfreader.core.model.xml.Entity

/**
 * Told of each article event with the entity it concerns.
 */
interface ArticleAnalyticsDelegate {
    fun logArticleEvent(event: ArticleEvent, entity: Entity)
}
