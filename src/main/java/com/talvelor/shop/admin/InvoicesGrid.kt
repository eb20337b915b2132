/*
 * Lays out invoices as a width-sized card grid, each card drawn by InvoicesAdminPageOpenRow
 * sharing one open-invoice state.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.Grid
import kotlin.math.max

/** The invoice card grid — one column per ~360dp, at least one. */
private class InvoicesGrid(private val list: List<RInvoice>, private val openState: MutableState<RInvoice?>) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // 800dp gives 2.2, truncated to 2 columns; below 360dp max keeps 1.
        Grid(list, columns = max(1, (scope.maxWidth / 360.dp).toInt()), gap = 12.dp) { InvoicesAdminPageOpenRow(openState)(it) }
    }
}
