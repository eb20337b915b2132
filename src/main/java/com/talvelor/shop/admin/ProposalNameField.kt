/*
 * Edits the proposal's name in a text field, storing each change as a copied proposal.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun ProposalNameField(pState: MutableState<RProposal>) {
    RText(pState.value.name, { pState.value = pState.value.copy(name = it) })
}
