/*
 * Shows an order's shopNote as plain read-only text under a subheadline-styled heading, and
 * nothing here edits or saves it.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.TabletOrder

// The shop's own note.
@Composable
fun ColumnScope.ShopNoteSection(order: TabletOrder) {
    Text(Lang.t("ملاحظة من المحل", "Note from the shop"), style = brand(TS.Subheadline, heavy))
    // Displayed as is, so an empty note still renders the heading above it.
    Text(order.shopNote)
}
