package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

@Composable
private fun AddressField(address: MutableState<String>) {
    // The placeholder text follows Lang, showing the Arabic or English string.
    RText(address.value, { address.value = it },
        Lang.t("الحي، الشارع", "District, street"))
}
