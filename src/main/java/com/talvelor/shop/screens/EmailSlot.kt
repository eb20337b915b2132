/*
 * Binds a caller-owned email string to an RText input with the email keyboard, writing each edit
 * straight back to that state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

internal class EmailSlot(private val email: MutableState<String>) {
    @Composable fun Content() {
            RText(email.value, { email.value = it }, "you@yourshop.com", keyboardType = KeyboardType.Email)
        }
}
