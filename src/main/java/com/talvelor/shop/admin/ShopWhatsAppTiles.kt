/*
 * Lays out a responsive grid of option tiles and passes a tapped tile's key to the supplied send
 * function, along with the busy, note, error and list states it may update. The busy state holds
 * the key of the tile in progress, or is empty when idle. It drives both the dimming and the
 * in-progress icon, and it blocks new taps while non-empty.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.BigTile
import com.talvelor.shop.ui.Grid
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max

@Composable
internal fun ShopWhatsAppTiles(
    tiles: List<Triple<String, String, String>>,
    busy: MutableState<String>,
    scope: CoroutineScope,
    account: RAccount,
    note: MutableState<String>,
    noteIsError: MutableState<Boolean>,
    list: MutableState<List<RWhatsApp>>,
    send: (CoroutineScope, MutableState<String>, MutableState<String>, RAccount, MutableState<Boolean>, MutableState<List<RWhatsApp>>, String) -> Unit
) {

    // Options grid.
        BoxWithConstraints {
            // At least two columns, each about 162dp wide.
            val cols = max(2, (maxWidth / 162.dp).toInt())
            // With maxWidth 400dp, 400/162 ≈ 2.47 truncates to 2 columns. At 700dp it gives 4, and
            // below 324dp the max still keeps 2.
            Grid(items = tiles, columns = cols, gap = 12.dp) { t ->
                // t = Triple(icon, title, key)
                // While one tile is being sent, the others are dimmed.
                Box(Modifier.fillMaxSize().alpha(if (busy.value.isNotEmpty() && busy.value != t.third) 0.5f else 1f)) {
                    // Only the tile whose key matches busy swaps its icon for "ellipsis". The
                    // others keep the icon from the triple's first value.
                    BigTile(icon = if (busy.value == t.third) "ellipsis" else t.first, title = t.second, modifier = Modifier.fillMaxSize(), tint = Brand.green) {
                        // Any tap is dropped while a key is busy, even a repeat on the same tile.
                        // This composable never writes busy itself, so marking and clearing it is
                        // left to send or other holders of the state.
                        if (busy.value.isEmpty()) send(scope, busy, note, account, noteIsError, list, t.third)
                    }
                }
            }
        }

}
