/*
 * Saves an expense's fields through AdminStore.save with the same flow as saveDiscount: busy is
 * set around the call, onDismiss runs only on success, failures put their message into error, and
 * cancellation is rethrown.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import java.util.Date
import java.util.concurrent.CancellationException

suspend fun saveExpense(
    expense: RExpense?, amt: Double?,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>, name: MutableState<String>, date: MutableState<Date?>,
    category: MutableState<String>, notes: MutableState<String>, error: MutableState<String>,
) {
    busy.value = true
    try {
        // A null expense gives a null id, and a null amt is sent as is; a null date falls back to
        // the current time before Field.day formats it.
        AdminStore.save("x_talvelor_expense", expense?.id, mapOf(
            "x_name" to name.value, "x_date" to Field.day(date.value ?: Date()),
            "x_category" to category.value, "x_amount" to amt, "x_notes" to notes.value,
        ))
        onDismiss()
    } catch (e: CancellationException) { throw e } catch (e: Exception) { error.value = e.message ?: "" }
    finally { busy.value = false }
}
