/*
 * Lays out pressable stat tiles in a width-based grid; each triple carries a label, a value, and a
 * border color with a click action.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.talvelor.shop.ui.StatTile
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.Grid

class TilesGridContent(private val tiles: List<Triple<String, String, Pair<Color, () -> Unit>>>)
{
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // A 500dp width gives 500/162 = 3 columns; narrow widths still get 2.
        val cols = maxOf((maxWidth / (150 + 12).dp).toInt(), 2)
        Grid(tiles, cols, 12.dp) { (label, value, action) ->
            StatTile(label, value, Modifier.pressable(onClick = action.second).border(1.dp, action.first, rr(18.dp)))
        }
    }
}
