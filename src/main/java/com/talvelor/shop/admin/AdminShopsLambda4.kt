package com.talvelor.shop.admin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.talvelor.shop.ui.BigTile

/**
 * The triple holds title, subtitle, then the tile colour paired with its click handler; the tile
 * fills its parent's space.
 */
private val AdminShopsLambda4: @Composable (Triple<String, String, Pair<Color, () -> Unit>>) -> Unit =
    { (title, sub, rightIn) ->
        val (color, onClick) = rightIn
        BigTile(
            title = title,
            subtitle = sub,
            modifier = Modifier.fillMaxSize(),
            containerColor = color,
            onClick = { onClick() },
        )
    }
