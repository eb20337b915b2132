package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** A details-card slot holding the masked password field bound to [password]. */
class MyDetailsCardPasswordContent(
        private val password: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isPassword = true and the password keyboard keep the typed text masked; each edit writes
        // straight back into [password].
        RText(
                password.value,
                { password.value = it },
                "••••••••",
                keyboardType = KeyboardType.Password,
                isPassword = true,
        )
    }
}
