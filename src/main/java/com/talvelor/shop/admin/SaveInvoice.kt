/*
 * Saves invoice values while busy is true, dismisses only on success, and records any other
 * failure's message in error.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun saveInvoice(
    invoice: RInvoice?,
    v: Map<String, Any?>,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    busy.value = true
    try {
        AdminStore.save("x_talvelor_invoice", invoice?.id, v)
        onDismiss()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.message ?: ""
    } finally {
        busy.value = false
    }
}
