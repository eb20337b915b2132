/*
 * Category picker in two columns, bound to caller-owned state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice

@Composable
internal fun CategoryField(category: MutableState<String>) {
    // Each AdminText.categories entry is paired with AdminText.category's text for it; onPick's
    // value is stored unchanged.
    BigChoices(
        choices = AdminText.categories.map { Choice(it, AdminText.category(it)) },
        selected = category.value, columns = 2, onPick = { category.value = it },
    )
}
