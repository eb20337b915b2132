/*
 * Saves an invoice as paid through AdminStore, raising a shared busy flag around the call and
 * reporting failure through a shared error state; the dialog is dismissed only after a save that
 * did not throw.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import java.util.Date
import java.util.concurrent.CancellationException

/** Set the invoice paid with the chosen date and method. */
internal class PayFormSave(
    private val invoice: RInvoice,
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val date: MutableState<Date?>,
    private val method: MutableState<String>,
    private val error: MutableState<String>,
) {
    suspend operator fun invoke() {
        busy.value = true
        try {
            val vals = mapOf(
                "x_status" to "paid",
                "x_paid_date" to Field.day(date.value ?: Date()),
                "x_method" to method.value,
            )
            AdminStore.save("x_talvelor_invoice", invoice.id, vals)
            onDismiss()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.message.orEmpty()
        } finally {
            busy.value = false
        }
    }
}
