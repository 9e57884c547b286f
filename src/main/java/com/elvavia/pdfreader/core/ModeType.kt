/*
 * Two modes, PDF and ARTICLE, and InfosForLogger defaults to PDF.
 */
package com.elvavia.pdfreader.core

enum class ModeType(){
  PDF, ARTICLE
}
