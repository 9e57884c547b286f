/*
 * Two size options, FULL and FILTERED, with no data attached.
 */
package com.elvavia.pdfreader.core

enum class TocSize{
  FULL, FILTERED
}
