/*
 * Draws one order as a grid row; tapping it puts the order's id into the shared open state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.screens.TabletOrder
import com.talvelor.shop.screens.TabletOrders

@Composable
fun TabletOrderGridCell(o: TabletOrder, orders: TabletOrders, open: MutableState<Int?>) {
    TabletOrderRow(o, orders.dropsOf(o), { open.value = o.id })
}
