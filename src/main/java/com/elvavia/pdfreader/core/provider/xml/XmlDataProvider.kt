package com.elvavia.pdfreader.core.provider.xml

/**
 * The article package of a document: a zip sub-file whose entries are read by name.
 */
interface XmlDataProvider {
    fun checkHasXmlV3Content(): Boolean
    fun open()
    fun zsfIsOpen(): Boolean
    fun getSubFile(filename: String): ByteArray?
    fun release()
}
