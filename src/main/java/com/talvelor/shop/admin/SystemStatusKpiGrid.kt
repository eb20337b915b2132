/*
 * Renders each KPI string list as a tile through SystemStatusTiles.kpiTile in a width-responsive
 * Grid.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.Grid

@Composable
internal fun BoxWithConstraintsScope.SystemStatusKpiGrid(kpis: List<List<String>>) {
    // Keeps at least two columns even when narrow; e.g. 520dp gives 3 and 200dp gives 2.
    val columns = maxOf(
        2,
        (maxWidth / 170.dp).toInt(),
    )
    Grid(
        kpis,
        columns,
    ) { item -> SystemStatusTiles.kpiTile(item) }
}
