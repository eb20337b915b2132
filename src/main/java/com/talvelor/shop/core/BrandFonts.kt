package com.talvelor.shop.core

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.talvelor.shop.R

// Brand font families, loaded from the bundled font resources.
object BrandFonts {
    /** The Alexandria family, regular through black. */
    val alexandria = FontFamily(
        Font(R.font.alexandria_regular, FontWeight.Normal),
        Font(R.font.alexandria_medium, FontWeight.Medium),
        Font(R.font.alexandria_semi_bold, FontWeight.SemiBold),
        Font(R.font.alexandria_bold, FontWeight.Bold),
        Font(R.font.alexandria_extra_bold, FontWeight.ExtraBold),
        Font(R.font.alexandria_black, FontWeight.Black),
    )

    /** The Plex family, regular through bold. */
    val plex = FontFamily(
        Font(R.font.plex_regular, FontWeight.Normal),
        Font(R.font.plex_medium, FontWeight.Medium),
        Font(R.font.plex_semi_bold, FontWeight.SemiBold),
        Font(R.font.plex_bold, FontWeight.Bold),
    )
}

/** The heaviest weight the screens use. */
val heavy = FontWeight.ExtraBold

/** The display font family. */
val displayFamily = BrandFonts.alexandria

/** A text style in the brand font at the style's size; bold for title styles unless a weight is
 *  given. */
fun brand(ts: TS, weight: FontWeight? = null): TextStyle =
    brandSize(ts.size.sp, weight ?: if (ts.title) FontWeight.Bold else FontWeight.Normal)

@JvmName("brandOf")
fun TS.brand(weight: FontWeight? = null): TextStyle = brand(this, weight)

/** A text style in the brand font at a given size. */
fun brandSize(size: TextUnit, weight: FontWeight? = null): TextStyle =
    TextStyle(fontFamily = BrandFonts.alexandria, fontSize = size, fontWeight = weight ?: FontWeight.Normal)
