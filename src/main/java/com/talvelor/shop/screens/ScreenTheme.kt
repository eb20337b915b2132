/*
 * Groups four Compose colors for a screen into one comparable value.
 */
package com.talvelor.shop.screens

import androidx.compose.ui.graphics.Color

data class ScreenTheme(
    val bg: Color,
    val ink: Color,
    val accent: Color,
    val ring: Color,
)
