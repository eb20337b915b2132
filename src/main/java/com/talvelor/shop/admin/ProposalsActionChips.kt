/*
 * Shows the two top-level proposal actions. Each chip only sets its flag to true, and the caller
 * decides what opens and when the flag is reset.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang

@Composable
fun ProposalsActionChips(adding: MutableState<Boolean>, bulk: MutableState<Boolean>) {
    ChipButton(Lang.t("زيارة جديدة", "New proposal"), "plus", ChipStyle.Primary) { adding.value = true }
    ChipButton(Lang.t("أماكن كثيرة مرة وحدة", "Add many places"), "list.bullet.rectangle") { bulk.value = true }
}
