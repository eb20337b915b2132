/*
 * Edits the proposal's area in a text field, storing each change as a copied proposal.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun ProposalAreaField(pState: MutableState<RProposal>) {
    RText(pState.value.area, { pState.value = pState.value.copy(area = it) })
}
