/*
 * Lays key–value facts out as InfoTile cells in a width-responsive grid.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.talvelor.shop.ui.Grid

@Composable
fun BoxWithConstraintsScope.FactGrid(facts: List<Pair<String, String>>) {
    // One column per 150dp, so 470dp gives 3 columns and anything under 300dp stays at 2.
    val cols = maxOf(2, (maxWidth / 150.dp).toInt())
    Grid(facts, cols, 8.dp) { (k, v) -> InfoTile(k, v) }
}
