/*
 * Parses index.xml with a pull parser into Entity objects, adding one to the inherited allentities
 * list for each entityMetadata element. The start and end tag handlers share flags for being
 * inside metadata, an item or a zone, and for whether the current item is an image. currentText
 * keeps the latest text event, so closing tags read the text just before them. Zones add page
 * numbers and surface sums to the most recent entity. At the end, story, product and photoreport
 * entities become entities before mapIndex and setSections run.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.util.Log
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.xml.Entity
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class IndexParser: XMLV3Parser() {
    private var inEntityMetadata: Boolean = false
    private var inItem: Boolean = false
    private var inZone: Boolean = false
    private var hasItemImage: Boolean = false
    private var zonesSeen: Boolean = false
    /**
     * Never cleared at start tags, so an element with no text of its own takes whatever text,
     * including whitespace, came before it.
     */
    private var currentText: String? = ""

    private fun handleEndTag(xpp: XmlPullParser) {
        // Checked before the setter so the closing entityMetadata tag itself never reaches
        // setEntityField.
        if (xpp.name == "entityMetadata") {
            this.inEntityMetadata = false
        }
        if (this.inEntityMetadata) {
            val name = xpp.name
            setEntityField(name)
        }

        if (xpp.name == "item") {
            // Needs at least one entityMetadata before it; last() throws on an empty list.
            // hasZonesForItemImage is true when any zone started since this item opened.
            val entity = this.allentities.last()
            entity.hasItemImage = this.hasItemImage
            entity.hasZonesForItemImage = this.inZone

            this.inItem = false
        }

        if (xpp.name == "zones" && this.hasItemImage) {
            this.zonesSeen = true
        }

        // Only a type element inside an item whose text is exactly "image" (case-sensitive) marks
        // it, and only the first time per entity.
        if (xpp.name == "type"
            && !this.hasItemImage
            && this.inItem
            && this.currentText.equals("image", false)) {
            this.hasItemImage = true
        }

        if (xpp.name == "entity") {
            val entity = this.allentities.last()
            // Converts 1-based page numbers to 0-based indexes, e.g. [3, 4] becomes [2, 3].
            entity.pageIndex = entity.page.map { it - 1 }
        }
    }

    private fun handleStartTag(xpp: XmlPullParser) {
        if (xpp.name == "entityMetadata") {
            // Starts a new entity and resets its image flags; every later handler edits
            // allentities.last().
            this.inEntityMetadata = true

            this.hasItemImage  = false
            this.zonesSeen     = false
            this.allentities.add(Entity())
        }

        if (xpp.name == "zone") {
            this.inZone = true
            val entity = this.allentities.last()
            val pageAttribute = xpp.getAttributeValue(null, "page")
            // Zones with an empty or no page attribute add neither a page nor any surface.
            if (!pageAttribute.isNullOrEmpty()) {
                // A non-numeric page throws NumberFormatException; a repeated page is stored once,
                // so pages 3, 3, 4 give [3, 4].
                if (!entity.page.contains(pageAttribute.toInt())) {
                    entity.page.add(pageAttribute.toInt())
                }
                // Each zone overwrites the page size, so the last zone with a page wins.
                entity.pageWidth = opt2Float(xpp.getAttributeValue(null, "pageWidth"))
                entity.pageHeight = opt2Float(xpp.getAttributeValue(null, "pageHeight"))
                val zoneWidth = opt2Float(xpp.getAttributeValue(null, "width"))
                val zoneHeight = opt2Float(xpp.getAttributeValue(null, "height"))

                // A 100 by 50 zone adds 5000; it also counts toward firstImageSurface only after
                // an image type was seen and before zones closed.
                entity.sumSurfaceEntity += zoneWidth * zoneHeight
                if (this.hasItemImage && !this.zonesSeen) {
                    entity.firstImageSurface += zoneWidth * zoneHeight
                }
            }
        }
        if (xpp.name == "item") {
            // Resetting inZone makes hasZonesForItemImage reflect only zones after this item
            // started.
            this.inItem = true
            this.inZone = false
        }
    }

    fun parse(xmlData: ByteArray) {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()

        // A null encoding lets the parser detect the encoding itself.
        xpp.setInput(xmlData.inputStream(), null)

        var eventType = xpp.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG  -> handleStartTag(xpp)
                XmlPullParser.END_TAG    -> handleEndTag(xpp)
                XmlPullParser.TEXT       -> this.currentText = xpp.text
            }
            eventType = xpp.next()
        }


        val entities = this.allentities.filter {
            (it.type == "story")
            || (it.type == "product")
            || (it.type == "photoreport")
        }

        // mapIndex and setSections are inherited from XMLV3Parser and run only after entities
        // holds the filtered list.
        this.entities = entities.toMutableList()
        this.mapIndex()
        this.setSections()
    }

    /**
     * Unknown element names inside entityMetadata are logged as warnings and leave the entity
     * unchanged.
     */
    private fun setEntityField(elementName: String) {
        val entity = this.allentities.last()
        when(elementName) {
            "identifier" ->     entity.id           = this.currentText
            "type" ->           entity.type         = this.currentText
            "title" ->          entity.title        = this.currentText
            "subSection" ->     entity.subSection   = this.currentText
            "creator" ->        entity.creator      = this.currentText
            "section" ->        entity.section      = this.currentText
            else ->             Logger.log(Log.WARN, "XML parsing error tag not supported: $elementName")
        }
    }
}
