/*
 * Shows a grid of fixed percentage presets for an invoice discount; tapping one sets the percent
 * state and the derived amount state together, so both fields agree with the chosen preset.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.ChoiceCard
import com.talvelor.shop.ui.Grid

@Composable
fun BoxWithConstraintsScope.DiscountPresetGrid(
    invoice: RInvoice, pct: MutableState<String>, amount: MutableState<String>,
) {
    // One column per 90dp of width, between 1 and 5 columns
    Grid(listOf(10, 20, 25, 50, 100), maxOf(1, minOf(5, (maxWidth / 90.dp).toInt())), 10.dp) { p ->
        ChoiceCard(selected = pct.value == p.toString(), title = "$p%",
            modifier = Modifier.fillMaxHeight(), onClick = {
                pct.value = p.toString()
                amount.value = plain(Math.round(invoice.amount * p) / 100.0)
            })
    }
}
