/*
 * Deletes a proposal through AdminStore and calls onDismiss only if the delete succeeded, so a
 * failed delete keeps the form open.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

suspend fun proposalFormDelete(proposal: RProposal, onDismiss: () -> Unit, error: MutableState<String>) {
    try {
        AdminStore.delete("x_talvelor_proposal", proposal.id)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops; any other failure goes into the
        // shared error state.
        throw e
    } catch (e: Exception) {
        error.value = e.message.orEmpty()
        return
    }
    try {
        onDismiss()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.message.orEmpty()
    }
}
