/*
 * Lays the orders out as a grid whose column count follows the available width.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.talvelor.shop.screens.TabletOrder
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.ui.Grid

@Composable
fun BoxWithConstraintsScope.TabletOrdersBoxContent(
    list: List<TabletOrder>,
    orders: TabletOrders,
    open: MutableState<Int?>,
) {
    // There is one column per full 360 dp of width, and never fewer than one: 800 dp gives 2
    // columns, and 300 dp gives 1.
    Grid(list, maxOf(1, (maxWidth / 360.dp).toInt()), 12.dp) { o ->
        TabletOrderGridCell(o, orders, open)
    }
}
