package com.talvelor.shop.core

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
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
