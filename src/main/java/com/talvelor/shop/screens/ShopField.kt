/*
 * Hands the shop state's current value to RText, with a callback that overwrites that state on
 * each change.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.ui.RText

@Composable
private fun ShopField(shop: MutableState<String>) {
    RText(shop.value, { shop.value = it })
}
