/*
 * Groups the source, title and legend strings of one image.
 */
package com.elvavia.pdfreader.core.model.xml

data class ImageInfos(
    var src : String? = null,
    var title: String? = null,
    var legend: String? = null
)
