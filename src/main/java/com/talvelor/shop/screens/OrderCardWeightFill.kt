package com.talvelor.shop.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Takes an equal share of the row's width (weight 1) and the row's full height.
class OrderCardWeightFill(private val rowScope: RowScope) {
    @Composable
    operator fun invoke(): Modifier {
        // weight() is only available inside RowScope, so the modifier is built within the row
        // scope passed in.
        return with(rowScope) {
            // With fill = true the child takes its whole share, even when its content is narrower.
            Modifier
                .weight(1f, true)
                .fillMaxHeight()
        }
    }
}
