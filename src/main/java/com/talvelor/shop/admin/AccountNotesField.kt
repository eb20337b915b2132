/*
 * Binds a text input with singleLine off and minLines 3 to the account notes; each edit stores a
 * copied account in the shared state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

class AccountNotesField(private val account: MutableState<RAccount>) {
  @Composable operator fun invoke() {
    RText(
      value = account.value.notes,
      onChange = { account.value = account.value.copy(notes = it) },
      singleLine = false,
      minLines = 3,
    )
  }
}
