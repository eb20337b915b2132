/*
 * Shows the confirm-password input as an RText flagged as a password. Its text is read from the
 * caller-owned confirmPassword state, and every edit is written straight back to it.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class ChangePasswordConfirmField(private val confirmPassword: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(
            value = confirmPassword.value,
            onChange = { confirmPassword.value = it },
            placeholder = "••••••••",
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )
    }
}
