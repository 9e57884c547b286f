/*
 * Enumerates article events; CHANGE_ENTITY is its only value.
 */
package com.elvavia.pdfreader.core.delegate

enum class ArticleEvent {
    CHANGE_ENTITY
}
