/*
 * Column-scoped content that shows a single EmptyNote, whose text comes from Lang.t given two
 * message strings.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang

internal val ShopNotFoundContent: @Composable ColumnScope.() -> Unit = {
    EmptyNote(Lang.t("ما لقينا المحل", "Shop not found"))
}
