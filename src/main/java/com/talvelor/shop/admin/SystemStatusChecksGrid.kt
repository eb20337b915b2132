/*
 * Shows each check in a width-responsive Grid and reads checks.value, so replacing the list
 * recomposes the grid.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.Grid

@Composable
internal fun BoxWithConstraintsScope.SystemStatusChecksGrid(checks: MutableState<List<Check>>) {
    // Uses one column per full 300dp with a minimum of one; e.g. 650dp gives 2.
    val columns = maxOf(
        1,
        (maxWidth / 300.dp).toInt(),
    )
    Grid(
        checks.value,
        columns,
    ) { check -> SystemStatusRowContent(check) }
}
