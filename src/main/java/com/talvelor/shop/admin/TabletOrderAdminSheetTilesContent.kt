package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.LinkButton

/** Action tiles of the tablet order admin sheet. */
@Composable
internal fun BoxWithConstraintsScope.TabletOrderAdminSheetTilesContent(
    tiles: List<Triple<String, String, () -> Unit>>,
) {
    // One column per 170dp of width, at least one and no more than there are tiles
    Grid(tiles, maxOf(1, minOf(tiles.size, (maxWidth / 170.dp).toInt()))) { (title, _, onClick) ->
        LinkButton(title) { onClick() }
    }
}
