/*
 * Saves a pricing record through the shared Odoo client, sets busy for the length of the call and
 * reports failures through the error state, and dismisses the form only after a call that does not
 * throw.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

/** Writes an existing pricing record or creates a new one, then dismisses the form. */
internal class PricesFormSaveAction(
    private val record: Map<String, Any?>,
    private val values: Map<String, Any?>,
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) {

    suspend operator fun invoke() {
        busy.value = true
        try {
            val id = Field.int(record["id"])
            // A positive id updates that record, so id 7 sends [[7], values]; zero or less creates
            // a new record from [values].
            if (id > 0) Odoo.shared.call("x_talvelor_pricing", "write", listOf(listOf(id), values))
            else Odoo.shared.call("x_talvelor_pricing", "create", listOf(values))
            onDismiss()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being shown as an
            // error.
            throw e
        } catch (e: Exception) {
            error.value = e.message ?: ""
        } finally {
            // Runs on success, failure and cancellation, so busy is cleared on every exit.
            busy.value = false
        }
    }
}
