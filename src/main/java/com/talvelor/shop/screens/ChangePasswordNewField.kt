/*
 * Binds the new-password input to the caller's newPassword state, replacing the value on each
 * edit. The field is flagged as a password and uses a password keyboard.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class ChangePasswordNewField(private val newPassword: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(
            value = newPassword.value,
            onChange = { newPassword.value = it },
            placeholder = "••••••••",
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )
    }
}
