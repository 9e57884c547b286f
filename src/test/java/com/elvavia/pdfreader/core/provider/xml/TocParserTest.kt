/*
 * Feeds toc.json text to TocParser and checks the entity, section and bonus lists it builds. Page
 * numbers in the JSON are 1-based and may be numbers or strings. The parser turns them into
 * 0-based page indices.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TocParserTest {

    /**
     * Parses the JSON bytes and returns the parser, whose lists hold the result.
     */
    private fun parse(json: String) = TocParser().apply { parse(json.toByteArray()) }

    @Test
    fun tocJsonGivesEntitiesSectionsAndBonusesOnZeroBasedPages() {
        val parser = parse(
            """{"entities": [
              {"id": "1", "title": "Letters", "section": "Opinion", "type": "story", "pdfPages": [2]},
              {"id": "2", "title": "Harbour", "section": "News", "type": "story", "firstImage": "photo.png",
               "firstImageSurface": 0.25, "pdfPages": [3]},
              {"id": "3", "title": "Market", "section": "News", "type": "story", "pdfPages": ["3", "4"]}],
             "bonus": [{"type": "audio", "entityId": "2", "pdfPages": [3]}, {"type": "link"}]}"""
        )
        assertEquals(listOf("1", "2", "3"), parser.entities.map { it.id })
        // entityIndex is the entity's position in the JSON list.
        assertEquals(listOf(0, 1, 2), parser.entities.map { it.entityIndex })
        // Pages written as the strings "3" and "4" give 2 and 3, just as numbers would.
        assertEquals(listOf(2, 3), parser.entities[2].pageIndex)
        // The first entity of each section represents it: Opinion by entity 1, News by entity 2.
        assertEquals(listOf("1", "2"), parser.sections.map { it.id })
        // hasItemImage follows the presence of firstImage, and the surface is taken from
        // firstImageSurface as given.
        assertTrue(parser.entities[1].hasItemImage)
        assertEquals(0.25f, parser.entities[1].surfaceFirstImage())

        // bonus maps are kept whole (1-based pdfPages); pdfIndex is 0-based, [0] when absent
        assertEquals("2", parser.bonuses[0].bonus["entityId"])
        assertEquals(listOf(3), parser.bonuses[0].bonus["pdfPages"])
        assertEquals(listOf(2), parser.bonuses[0].pdfIndex)
        assertEquals(listOf(0), parser.bonuses[1].pdfIndex)
    }

    @Test
    fun tocJsonWithoutBonusListKeepsItsEntities() {
        // With no bonus key the entities still parse and bonuses is empty. Page 1 becomes index 0.
        val parser = parse("""{"entities": [{"id": "1", "section": "News", "pdfPages": [1]}]}""")
        assertEquals(listOf("1"), parser.entities.map { it.id })
        assertEquals(listOf(0), parser.entities[0].pageIndex)
        assertTrue(parser.bonuses.isEmpty())
    }
}
