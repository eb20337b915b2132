/*
 * Edits the profile's phone in RText with the phone keyboard type. The text is stored exactly as
 * typed, with no filtering here, through a copy of the profile.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.ShopProfile

internal class PhoneField(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val phone = p.value.phone
        com.talvelor.shop.ui.RText(phone, { p.value = p.value.copy(phone = it) }, keyboardType = KeyboardType.Phone)
    }
}
