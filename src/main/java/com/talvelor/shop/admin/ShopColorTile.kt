package com.talvelor.shop.admin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.talvelor.shop.ui.BigTile

/**
 * The triple holds title, subtitle, then the tile colour paired with its click handler; the tile
 * fills its parent's space. BigTile has no subtitle and wants an icon: the subtitle is not shown,
 * and the icon is a dot in the tile colour.
 */
private val ShopColorTile: @Composable (Triple<String, String, Pair<Color, () -> Unit>>) -> Unit =
    { (title, _, colorAndClick) ->
        val (color, onClick) = colorAndClick
        BigTile(
            icon = "circle.fill",
            title = title,
            modifier = Modifier.fillMaxSize(),
            tint = color,
            onClick = { onClick() },
        )
    }
