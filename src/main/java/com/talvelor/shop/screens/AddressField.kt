/*
 * Binds the address of a shared MutableState<ShopProfile> to an RText, and each edit writes back a
 * copy of the profile with only address changed. A private variant edits a bare String state and
 * passes a Lang.t label as the third argument.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.RText

internal class AddressField(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val address = p.value.address
        com.talvelor.shop.ui.RText(address, { p.value = p.value.copy(address = it) })
    }
}

@Composable
private fun AddressTextField(address: MutableState<String>) {
    RText(address.value, { address.value = it },
        Lang.t("الحي، الشارع", "District, street"))
}
