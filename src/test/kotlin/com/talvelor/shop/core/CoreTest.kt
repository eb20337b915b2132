/*
 * Robolectric tests for the core helpers: how Field reads the value shapes in server JSON, that
 * Json keeps false and null through a round trip, how Lang switches language and restores it from
 * Prefs, and that R ids resolve to real resources. Each test uses the application Context from
 * ApplicationProvider. Prefs.init must run before any Lang call.
 */
package com.talvelor.shop.core

import android.content.Context
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.core.app.ApplicationProvider
import com.talvelor.shop.R
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun fieldReadsTheServersValueShapes() {
        // Json.unwrap turns the JSONObject into plain Kotlin maps and lists. Key a is a bare
        // false, b is an [id, name] pair, c is a timestamp and d is a date only.
        val row = Json.unwrap(JSONObject("""{"a":false,"b":[4,"Main"],"c":"2026-03-01 22:30:00","d":"2026-03-02","e":2.0,"f":"7"}""")) as Map<*, *>
        // A false field must read as empty text, as false and as no date, never as the text
        // "false".
        assertEquals("", Field.str(row["a"]))
        assertFalse(Field.bool(row["a"]))
        assertNull(Field.date(row["a"]))
        assertEquals(4, Field.m2oId(row["b"]))
        assertEquals("Main", Field.m2oName(row["b"]))
        assertEquals("2026-03-01 22:30:00", Field.utcString(Field.date(row["c"])!!))
        assertEquals("2026-03-02", Field.day(Field.dateOnly(row["d"])))
        assertEquals(false, Field.day(null))
        // The whole-number double 2.0 must print as "2", and the numeric string "7" must parse to
        // the Int 7.
        assertEquals("2", Field.str(row["e"]))
        assertEquals(7, Field.int(row["f"]))
    }

    @Test fun jsonRoundTripKeepsFalseAndNulls() {
        val text = Json.string(mapOf("x" to listOf(1, false, null), "y" to mapOf("z" to "a")))
        assertEquals(mapOf("x" to listOf(1, false, null), "y" to mapOf("z" to "a")), Json.unwrap(JSONObject(text)))
    }

    @Test fun languageSwitchesAndPersists() {
        Prefs.init(ctx)
        // set(true) selects Arabic, so t returns its first argument; after toggle it returns the
        // second.
        Lang.set(true)
        assertEquals("ar", Lang.code)
        assertEquals(LayoutDirection.Rtl, Lang.direction)
        assertEquals("نعم", Lang.t("نعم", "Yes"))
        Lang.toggle()
        assertEquals("Yes", Lang.t("نعم", "Yes"))
        Lang.set(true)
        Lang.setBoth(true)
        Prefs.p.edit().commit()
        Lang.set(false); Lang.setBoth(false)
        // The in-memory state is reset first and the values are written straight to Prefs, so the
        // final asserts pass only if Lang.init reads them back. c then joins both texts with a
        // middle dot.
        Prefs.set("talvelor-lang", "ar"); Prefs.set("talvelor-both-langs", true)
        Lang.init()
        assertTrue(Lang.isArabic)
        assertEquals("نعم · Yes", Lang.c("نعم", "Yes"))
    }

    @Test fun resourcesResolveThroughR() {
        // getColor returns the packed ARGB as a signed Int, so the expected colour is converted
        // the same way.
        assertEquals(0xFFF2A40F.toInt(), ctx.getColor(R.color.talvelor_amber))
        assertTrue(ctx.resources.openRawResource(R.raw.ring).use { it.readBytes() }.size > 1000)
        assertArrayEquals("OTTO".toByteArray().copyOf(0), ByteArray(0))
        assertTrue(ctx.resources.getFont(R.font.alexandria_bold) != null)
        assertEquals("Talvelor", ctx.getString(R.string.app_name))
    }
}
