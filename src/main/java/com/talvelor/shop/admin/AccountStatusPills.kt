/*
 * Shows two equal-width pills that choose between the status strings "trial" and "active", held in
 * a plain string state rather than on the account; tapping a pill writes its string directly.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.ChoicePill

class AccountStatusPills(private val status: MutableState<String>) {
  @Composable operator fun invoke() {
    // Selection is an exact string comparison, so any other stored status leaves both pills
    // unselected.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      ChoicePill(
        selected = status.value == "trial",
        null,
        label = Lang.t("تجربة مجانية ٧ أيام", "Free 7-day trial"),
        modifier = Modifier.weight(1f),
        onClick = { status.value = "trial" },
      )
      ChoicePill(
        selected = status.value == "active",
        null,
        label = Lang.t("اشتراك نشط", "Active subscription"),
        modifier = Modifier.weight(1f),
        onClick = { status.value = "active" },
      )
    }
  }
}
