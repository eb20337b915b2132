/*
 * Binds a caller-owned phone string to an RText input with the phone keyboard, so each edit lands
 * directly in that state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class PhoneSlot(private val phone: MutableState<String>) {
    @Composable fun Content() {
            RText(phone.value, { phone.value = it }, "05X XXX XXXX", keyboardType = KeyboardType.Phone)
        }
}
