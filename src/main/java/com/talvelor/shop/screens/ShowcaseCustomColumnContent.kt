/*
 * Shows a colour heading over a grid of the showcase colours, where the column count follows the
 * width actually available and each cell is drawn by showcaseCustomColorItem.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Grid

/** Colour title and a grid of swatches sized to the column width. */
@Composable
fun ColumnScope.ShowcaseCustomColumnContent(custom: ShowcaseCustom) {
    Text(Lang.t("اللون", "Colour"), style = brand(TS.Headline, heavy))
    BoxWithConstraints {
        // The width is divided into roughly 96dp slots and truncated, so 300dp gives 3 columns,
        // and a narrow 150dp would give 1 but is raised to the floor of 2.
        val cols = maxOf(2, (maxWidth / 96.dp).toInt())
        Grid(custom.colors, columns = cols, gap = 10.dp) { col ->
            showcaseCustomColorItem(custom, col)
        }
    }
}
