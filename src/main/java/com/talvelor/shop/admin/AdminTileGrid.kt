package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.BigTile
import com.talvelor.shop.ui.Grid
import kotlin.math.max

// A grid of tiles; the column count adapts to the available width.
@Composable
fun AdminTileGrid(tiles: List<Triple<String, String, String>>) {
    BoxWithConstraints {
        // One column per full 172dp, never fewer than one: 400dp gives 2 columns, 150dp still
        // gives 1.
        val cols = max(1, (maxWidth / 172.dp).toInt())
        Grid(items = tiles, columns = cols) { (key, icon, label) ->
            AdminTile(icon, label) { AdminTaskCenter.open(key) }
        }
    }
}

/** One tile of [AdminTileGrid]: a [BigTile] filling its cell. */
@Composable
private fun AdminTile(icon: String, label: String, onClick: () -> Unit) =
    BigTile(icon, label, Modifier.fillMaxSize(), onClick = onClick)
