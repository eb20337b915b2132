/*
 * Shows two equal-width pills that set the account language code in the shared state; a pill shows
 * as selected only when the stored code equals its own.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.screens.ChoicePill

class AccountLanguagePills(private val account: MutableState<RAccount>) {
  @Composable operator fun invoke() {
    // Both pills take weight 1, so they split the row width evenly with an 8 dp gap between them.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      ChoicePill(
        selected = account.value.lang == "en_US",
        null,
        label = "English",
        modifier = Modifier.weight(1f),
        onClick = { account.value = account.value.copy(lang = "en_US") },
      )
      // A stored code other than these two leaves neither pill selected.
      ChoicePill(
        selected = account.value.lang == "ar_001",
        null,
        label = "\u0627\u0644\u0639\u0631\u0628\u064a\u0629",
        modifier = Modifier.weight(1f),
        onClick = { account.value = account.value.copy(lang = "ar_001") },
      )
    }
  }
}
