/*
 * Binds a text input to the caller's address state, with a bilingual placeholder.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

@Composable
fun BranchAddressField(address: MutableState<String>) {
    RText(
        value = address.value,
        onChange = { address.value = it },
        placeholder = Lang.t("الحي، الشارع", "District, street")
    )
}
