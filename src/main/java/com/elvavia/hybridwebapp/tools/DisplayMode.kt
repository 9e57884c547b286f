package com.elvavia.hybridwebapp.tools

/**
 * Private, so usable only inside this file. undefine has ordinal 0.
 */
private enum class DisplayMode {undefine, application, readerArticle, readerPage}
