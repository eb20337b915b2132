/*
 * Single text input bound to the expense name state, updated on every edit.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.ui.RText

@Composable
private fun NameField(name: MutableState<String>) {
    RText(name.value, { name.value = it })
}
