/*
 * Binds a single text input to the account name, storing each edit as a copied account in the
 * shared state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

class AccountNameField(private val account: MutableState<RAccount>) {
  @Composable operator fun invoke() {
    RText(
      value = account.value.name,
      onChange = { account.value = account.value.copy(name = it) },
    )
  }
}
