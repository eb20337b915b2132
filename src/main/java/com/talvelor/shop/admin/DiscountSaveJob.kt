/*
 * Writes an invoice's discount and note through AdminStore.save while busy is true; onDismiss runs
 * only on success, other errors put their message into error, cancellation is rethrown, and
 * finally always clears busy.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

suspend fun saveDiscount(
    invoice: RInvoice, d: Double,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>, note: MutableState<String>, error: MutableState<String>,
) {
    busy.value = true
    try {
        // An empty note is sent as null, not as an empty string.
        AdminStore.save("x_talvelor_invoice", invoice.id, mapOf("x_discount" to d, "x_discount_note" to note.value.ifEmpty { null }))
        onDismiss()
    } catch (e: CancellationException) { throw e } catch (e: Exception) { error.value = e.message ?: "" }
    finally { busy.value = false }
}
