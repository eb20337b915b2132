package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.ShopProfile

private class AddressField(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val address = p.value.address
        // Copies the current p.value, so edits to other fields made since this composition
        // survive.
        com.talvelor.shop.ui.RText(address, { p.value = p.value.copy(address = it) })
    }
}
