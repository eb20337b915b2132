/*
 * Keeps a custom shop showcase as Compose state. Text fields start from Prefs and are written back
 * on every set. The logo and promo images are JPEG files in the app files directory, read into
 * memory by loadImages. The profile getter rebuilds a ShopProfile from the current fields on each
 * read.
 */
package com.talvelor.shop.screens

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.bitmapOf
import com.talvelor.shop.ui.Ringer
import java.io.File

object ShowcaseCustom {
    /**
     * Each Prefs key is "rnd-custom-" plus the field key, matching what set writes.
     */
    var name  by mutableStateOf(Prefs.str("rnd-custom-name")  ?: "")
    var color by mutableStateOf(Prefs.str("rnd-custom-color") ?: "#14212E")
    var insta by mutableStateOf(Prefs.str("rnd-custom-insta") ?: "")
    var maps  by mutableStateOf(Prefs.str("rnd-custom-maps")  ?: "")
    var logo  by mutableStateOf<Bitmap?>(null)
    var promo by mutableStateOf<Bitmap?>(null)
    val colors = listOf(
        Triple("#14212E", "كحلي", "Navy"), Triple("#6B4226", "بني قهوة", "Coffee"), Triple("#1F5E3B", "أخضر", "Green"),
        Triple("#8C1C13", "عنابي", "Maroon"), Triple("#E4572E", "برتقالي", "Orange"), Triple("#E0457B", "وردي", "Pink"),
        Triple("#2D6CDF", "أزرق", "Blue"), Triple("#111111", "أسود", "Black"))

    private fun file(k: String) = File(Ringer.app.filesDir, "rnd-custom-$k.jpg")

    fun loadImages() {
        // The flag is set before reading, so later calls are no-ops even if this read failed.
        if (loaded) return
        loaded = true; try { logo = bitmapOf(file("logo").takeIf { it.exists() }?.readBytes()); promo = bitmapOf(file("promo").takeIf { it.exists() }?.readBytes()) } catch (_: Exception) {}
    }
    private var loaded = false

    /**
     * Only the name or the logo counts; color, Instagram or maps alone leave this false.
     */
    val isSet get() = name.isNotBlank() || logo != null
    fun set(k: String, v: String) { when (k) { "name" -> name = v; "color" -> color = v; "insta" -> insta = v; "maps" -> maps = v }; Prefs.set("rnd-custom-$k", v) }
    /**
     * A null image deletes its file; write errors are ignored, leaving the in-memory image set.
     */
    fun setImage(img: Bitmap?, k: String) { if (k == "logo") logo = img else promo = img; try { if (img != null) file(k).writeBytes(jpeg(img)) else file(k).delete() } catch (_: Exception) {} }
    /**
     * The color goes back to the same navy default the property starts with.
     */
    fun clear() { listOf("name", "insta", "maps").forEach { set(it, "") }; set("color", "#14212E"); setImage(null, "logo"); setImage(null, "promo") }

    val profile: ShopProfile get() {
        // A blank name falls back to "Café" for both names.
        val shown = name.trim().ifEmpty { "Café" }
        return ShopProfile(displayEN = shown, displayAR = shown, showMode = if (logo != null) "logo_name" else "name",
            color1 = color, color2 = if (ActivityTheme.isLight(color)) "#14212E" else "#FFFFFF",
            instagram = insta.replace("@", "").trim(),
            linkLabel = if (maps.isNotEmpty()) "Google Maps" else "", linkURL = maps)
    }

    /**
     * JPEG quality is 85 on the 0–100 scale.
     */
    private fun jpeg(img: Bitmap): ByteArray =
        java.io.ByteArrayOutputStream().also { img.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
}
