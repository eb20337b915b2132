package com.talvelor.shop.admin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.BigTile

/**
 * Each Triple is (icon name, title, click action). Icon names must match exactly; any other string
 * gets amber.
 */
object TabletOrdersAdminTiles {
    /** Big tile whose tint follows its icon name: green for check marks, red for a cross, amber otherwise. */
    internal val lambda_1: @Composable (Triple<String, String, () -> Unit>) -> Unit =
        @Composable { (c, title, onClick): Triple<String, String, () -> Unit> ->
            BigTile(
                c,
                title,
                Modifier.fillMaxSize(),
                when (c) {
                    "checkmark.circle.fill", "checkmark.seal.fill" -> Brand.green
                    "xmark.circle.fill" -> Brand.red
                    else -> Brand.amber
                },
            ) {
                onClick()
            }
        }
}
