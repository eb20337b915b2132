/*
 * Builds one column map from the proposal, its two dates and the picked place for AdminStore.save,
 * passing the existing id, or null for a new proposal.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import com.talvelor.shop.ui.PickedPlace
import java.util.Date
import java.util.concurrent.CancellationException

/** Saves the proposal (create or update), then closes the dialog. Surfaces
 *  an error if it fails and leaves the spinner accurate either way. */
suspend fun saveProposal(
    proposal: RProposal?,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    pState: MutableState<RProposal>,
    dateState: MutableState<Date>,
    followState: MutableState<Date?>,
    whereState: MutableState<PickedPlace>,
    errorState: MutableState<String>,
) {
    busy.value = true
    try {
        val where = whereState.value
        val p = pState.value
        // Both dates go through Field.day, and the follow date may be null.
        AdminStore.save("x_talvelor_proposal", proposal?.id, mapOf(
            "x_name" to p.name, "x_area" to p.area, "x_city" to p.city,
            "x_contact" to p.contact, "x_phone" to p.phone, "x_pos" to p.pos,
            "x_status" to p.status, "x_date" to Field.day(dateState.value),
            "x_follow_date" to Field.day(followState.value),
            "x_by" to p.by, "x_notes" to p.notes,
            "x_lat" to where.lat, "x_lng" to where.lng, "x_address" to where.address))
        onDismiss()
    } catch (e: CancellationException) {
        // Rethrows cancellation so the coroutine stops instead of showing it as an error.
        throw e
    } catch (e: Exception) {
        // A failure keeps the dialog open and shows the message, or an empty string if there is
        // none.
        errorState.value = e.message.orEmpty()
    } finally {
        // Runs on success, failure and cancellation, so busy never stays set.
        busy.value = false
    }
}
