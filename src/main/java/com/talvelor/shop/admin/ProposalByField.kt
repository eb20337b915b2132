/*
 * Edits the proposal's by value in a text field, storing each change as a copied proposal.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun ProposalByField(pState: MutableState<RProposal>) {
    RText(pState.value.by, { pState.value = pState.value.copy(by = it) })
}
