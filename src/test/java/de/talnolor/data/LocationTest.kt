/*
 * Checks Location's "§"-separated string form. A fully filled station must survive
 * getLocationAsString followed by createLocation. Other tests fix the parser's rules for short
 * input, "null" fields, broken style JSON and a missing tariff, and for omitting products. The
 * last test checks what RegionPushAbo.createCopy keeps.
 */
package de.talnolor.data

import app.core.Operator
import haf.ContentStyle
import haf.ExternalContent
import haf.IconStyle
import haf.ProductStatistics
import haf.Tariff
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * Every optional part is set, so the round trip covers all of them. Coordinates and the
     * station number are plain integers.
     */
    private fun station() = Location("Central", 8000, 13400000, 52500000).apply {
        remoteId = "A=1@O=Central@L=8000@"
        description = "Main hall"
        addProduct(Product().apply {
            name = "Bus 100"
            shortName = "100"
            lineNumber = "100"
            productClass = 32
            icon = IconStyle()
            operator = Operator("City Transit", "https://transit.example")
            statistics = ProductStatistics()
        })
        contentStyle = ContentStyle(ContentStyle.Template.DEFAULT, mapOf("color" to "red"))
        tariff = Tariff()
        extCont = ExternalContent()
    }

    @Test
    fun stationSurvivesStringRoundTrip() {
        val original = station()
        val parsed = Location.createLocation(original.getLocationAsString())!!
        assertEquals(original, parsed)
        // These field-by-field checks fix exactly which values the parse restores, beyond equals.
        assertEquals(listOf(original.remoteId, "Central", "Main hall", 8000, 13400000, 52500000),
            listOf(parsed.remoteId, parsed.name, parsed.description, parsed.stationNumber, parsed.x, parsed.y))
        val product = parsed.getProducts().single()
        assertEquals(listOf("Bus 100", "100", "100", 32), listOf(product.name, product.shortName, product.lineNumber, product.productClass))
        // The product id is not part of the string, so it reads back as null.
        assertNull(product.id)
        assertEquals("City Transit", product.operator!!.name)
        assertEquals("https://transit.example", product.operator!!.url)
        assertNotNull(product.icon)
        assertNotNull(product.statistics)
        assertEquals(ContentStyle.Template.DEFAULT, parsed.contentStyle!!.template)
        assertEquals(mapOf("color" to "red"), parsed.contentStyle!!.properties)
        assertNotNull(parsed.tariff)
        assertNotNull(parsed.extCont)
    }

    @Test
    fun parserRules() {
        // An alias is not kept: the original name is stored.
        val aliased = station().apply { setAlias("Home") }
        assertEquals("Home", aliased.alias)
        val parsedAlias = Location.createLocation(aliased.getLocationAsString())!!
        assertEquals("Central", parsedAlias.name)
        assertNull(parsedAlias.alias)
        // A given default name overrides the stored one.
        assertEquals("Work", Location.createLocation("Work", aliased.getLocationAsString())!!.name)

        // Without index 13 the station number comes from "L=" in the remote id; "null" fields are absent.
        val short = Location.createLocation("null§1§0§0§Stop§0§0§§null§null§[]§null§null")!!
        assertNull(short.remoteId)
        assertEquals(0, short.stationNumber)
        assertNull(short.poiCategory)
        assertNull(short.iconName)
        assertNull(short.externalObjectId)
        assertNull(short.description)
        assertNull(short.extCont)
        // Five fields are enough to parse. Here the station number 4711 is taken from the
        // "L=4711@" part of the remote id.
        assertEquals(4711, Location.createLocation("A=1@L=4711@§1§0§0§Stop")!!.stationNumber)
        // The remote id has no "L=" part, so the station number falls back to 0.
        assertEquals(0, Location.createLocation("A=1@O=Stop@§1§0§0§Stop")!!.stationNumber)

        // An unparsable style or unknown template leaves no style.
        val fields = station().getLocationAsString().split("§").toMutableList()
        fields[14] = "{not json"
        assertNull(Location.createLocation(fields.joinToString("§"))!!.contentStyle)
        fields[14] = """{"template":"UNKNOWN","properties":{}}"""
        assertNull(Location.createLocation(fields.joinToString("§"))!!.contentStyle)

        // A location without tariff writes field 15 empty and reads it back as absent.
        assertNull(Location.createLocation(station().apply { tariff = null }.getLocationAsString())!!.tariff)
        // Child locations set to null read back as none.
        assertTrue(station().apply { setChildLocations(null) }.getChildLocations().isEmpty())

        // omitDynamicData leaves the products out.
        val withoutProducts = station().getLocationAsString(true)
        // With omitDynamicData, field 10 is written empty rather than as a list.
        assertTrue(withoutProducts.split("§")[10].isEmpty())
        assertTrue(Location.createLocation(withoutProducts)!!.getProducts().isEmpty())
    }

    @Test
    fun regionPushAboCopyKeepsRegionAndNameButNotId() {
        // The region id is given to the constructor, while the name and id are set afterwards.
        val abo = RegionPushAbo(7).apply { regionName = "North"; setId("abo-1") }
        val copy = abo.createCopy() as RegionPushAbo
        assertEquals(7, copy.regionId)
        assertEquals("North", copy.getStartLocationName())
        // The copy's id reads as an empty string, not null.
        assertEquals("", copy.getId())
    }
}
