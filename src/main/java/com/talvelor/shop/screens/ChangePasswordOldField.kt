/*
 * Binds the current-password input to the caller's oldPassword state, writing every edit back. A
 * submit step reading that same state therefore sees the latest text.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class ChangePasswordOldField(private val oldPassword: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(
            value = oldPassword.value,
            onChange = { oldPassword.value = it },
            placeholder = "••••••••",
            keyboardType = KeyboardType.Password,
            isPassword = true,
        )
    }
}
