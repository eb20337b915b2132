/*
 * Draws a single text field that reads and writes the shared email state, so the caller holding
 * that state always sees the typed value.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

class LoginEmailField(private val email: MutableState<String>) {
    @Composable operator fun invoke() {
        // The hint is passed to Lang.t as an Arabic and English pair.
        RText(email.value, { email.value = it }, Lang.t("you@yourshop.com أو 05XXXXXXXX", "you@yourshop.com or 05XXXXXXXX"), keyboardType = KeyboardType.Email)
    }
}
