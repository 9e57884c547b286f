package com.elvavia.hybridwebapp.tools

/**
 * What the app shows, for the bonuses. undefine has ordinal 0.
 */
enum class DisplayMode {undefine, application, readerArticle, readerPage}
