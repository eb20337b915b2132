/*
 * Wraps app content in a Material 3 theme whose light or dark colour scheme follows
 * Appearance.isDark(). It then supplies that flag, the layout direction from Lang and a scaled
 * Density through composition locals. The density comes from uiDensity, which multiplies the
 * display density by uiScale of the smallest screen width, so wide screens render everything
 * smaller. The default content colour and body text style are provided innermost, over
 * MaterialTheme's own defaults.
 */
package com.talvelor.shop.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import com.talvelor.shop.core.Appearance
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand

@Composable
fun TalvelorTheme(content: @Composable () -> Unit) {
    val dark = Appearance.isDark()
    MaterialTheme(
        colorScheme = if (dark) darkColorScheme(primary = Brand.amber, onPrimary = Brand.amberInk,
            background = Color(0xFF0B141D), surface = Color(0xFF13202C)) else
            lightColorScheme(primary = Brand.amber, onPrimary = Brand.amberInk,
                background = Color(0xFFF3F5F7), surface = Color.White)
    ) {
        // LocalDark carries the same flag that picked the colour scheme, so descendants stay
        // consistent with it.
        CompositionLocalProvider(
            LocalDark provides dark,
            LocalLayoutDirection provides Lang.direction,
            LocalDensity provides uiDensity()
        ) {
            androidx.compose.runtime.CompositionLocalProvider(
                androidx.compose.material3.LocalContentColor provides Brand.ink,
                androidx.compose.material3.LocalTextStyle provides brand(TS.Body)
            ) { content() }
        }
    }
}

/**
 * Full size below a smallest width of 480dp; from there the scale is
 * smallestWidthDp / 720, held between 0.72 and 1.
 */
fun uiScale(smallestWidthDp: Int): Float =
    if (smallestWidthDp < 480) 1f
    else (smallestWidthDp / 720f).coerceIn(0.72f, 1f)

@Composable
fun uiDensity(): Density {
    val config = LocalConfiguration.current
    val context = LocalContext.current
    // With a display density of 2.0 and a smallest width of 600dp, the density becomes 2.0 × 0.833
    // ≈ 1.67. At 400dp it stays 2.0. fontScale is passed through unchanged.
    return Density(
        density = context.resources.displayMetrics.density * uiScale(config.smallestScreenWidthDp),
        fontScale = config.fontScale
    )
}
