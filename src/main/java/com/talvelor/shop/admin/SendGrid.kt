/*
 * Lays out the send-channel tiles in a grid and gives each tile the same busy, note and error
 * state, so all tiles see one shared send.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.talvelor.shop.ui.Grid

import kotlinx.coroutines.CoroutineScope

/**
 * The delivery choices as big labelled tiles.
 */
@Composable
internal fun BoxWithConstraintsScope.SendGrid(
    tiles: List<Triple<String, String, String>>,
    busy: MutableState<String>,
    scope: CoroutineScope,
    target: SendTarget,
    note: MutableState<String>,
    isError: MutableState<Boolean>,
) {
    // For any width the column count comes out as 3: a 600dp width gives 4, which coerceAtMost
    // lowers to 3.
    Grid(tiles, columns = maxOf(3, (maxWidth / 150.dp).toInt()).coerceAtMost(3), gap = 12.dp) { t ->
        SendTile(t, busy, scope, target, note, isError)
    }
}
