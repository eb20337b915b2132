/*
 * Binds the email input to the caller's email state, writing each edit back. It asks for an email
 * keyboard and shows an example address as placeholder.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class MyDetailsEmailField(private val email: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(
            value = email.value,
            onChange = { email.value = it },
            placeholder = "you@yourshop.com",
            keyboardType = KeyboardType.Email,
        )
    }
}
