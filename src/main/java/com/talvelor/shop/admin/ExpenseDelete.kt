/*
 * Deletes an expense via AdminStore; success calls onDismiss, failure fills error instead.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

internal suspend fun deleteExpense(
    e: RExpense,
    onDismiss: () -> Unit,
    error: MutableState<String>,
) {
    try {
        AdminStore.delete("x_talvelor_expense", e.id)
        onDismiss()
    } catch (ex: CancellationException) {
        throw ex
    } catch (ex: Exception) {
        error.value = ex.message ?: ""
    }
}
