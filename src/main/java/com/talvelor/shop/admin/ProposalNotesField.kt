/*
 * Edits the proposal's notes in a multi-line text field at least three lines tall, storing each
 * change as a copy.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun ProposalNotesField(pState: MutableState<RProposal>) {
    RText(pState.value.notes, { pState.value = pState.value.copy(notes = it) },
        singleLine = false, minLines = 3)
}
