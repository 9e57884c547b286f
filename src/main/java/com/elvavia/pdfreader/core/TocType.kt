/*
 * Three kinds, NONE, PAGE and JSON, with no data attached.
 */
package com.elvavia.pdfreader.core

enum class TocType{
  NONE, PAGE, JSON
}
