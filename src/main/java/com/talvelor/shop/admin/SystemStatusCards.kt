/*
 * Lays out four status cards, indices 0 to 3, in a Grid whose column count follows the available
 * width.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.Grid

@Composable
internal fun BoxWithConstraintsScope.SystemStatusCards(
    today: List<StatusOrder>,
    hourBars: List<Bar>,
    days: List<Bar>,
    app: Int,
    web: Int,
    none: Int,
    top: List<Map.Entry<Int, Int>>,
) {
    // Uses one column per full 320dp and never fewer than one; e.g. 700dp gives 2, and 250dp
    // truncates to 0, which is raised to 1.
    Grid(
        listOf(0, 1, 2, 3),
        maxOf(
            1,
            (maxWidth / 320.dp).toInt(),
        ),
    ) { index ->
        SystemStatusCard(index, today, hourBars, days, app, web, none, top)
    }
}
