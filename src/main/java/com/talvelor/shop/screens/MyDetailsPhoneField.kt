/*
 * Binds the phone input to the caller's phone state, writing each edit back. It requests a phone
 * keyboard and shows a sample number pattern as placeholder.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class MyDetailsPhoneField(private val phone: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(
            value = phone.value,
            onChange = { phone.value = it },
            placeholder = "05XXXXXXXX",
            keyboardType = KeyboardType.Phone,
        )
    }
}
