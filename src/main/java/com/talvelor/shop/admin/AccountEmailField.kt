/*
 * Binds an email-keyboard text input to the email of a shared account state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

class AccountEmailField(private val account: MutableState<RAccount>) {
  @Composable operator fun invoke() {
    // Each edit stores a fresh copy of the account, so readers of the state recompose.
    RText(
      value = account.value.email,
      onChange = { account.value = account.value.copy(email = it) },
      placeholder = "name@example.com",
      keyboardType = KeyboardType.Email,
    )
  }
}
