/*
 * Shows one text field bound to a shared email state, so each keystroke is written straight back
 * and the owner of that state sees it.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

class ForgotPasswordEmailField(private val email: MutableState<String>) {
    @Composable operator fun invoke() {
        // Lang.t gets the Arabic hint first and the English hint second.
        RText(email.value, { email.value = it }, Lang.t("you@yourshop.com أو 05XXXXXXXX", "you@yourshop.com or 05XXXXXXXX"), keyboardType = KeyboardType.Email)
    }
}
