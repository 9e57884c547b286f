/*
 * Names three split-view modes: ALL, BOOKMARK and BONUS.
 */
package com.elvavia.pdfreader.ui

enum class SplitViewType { ALL, BOOKMARK, BONUS }
