/*
 * Sends the cancel reason through send and dismisses the dialog only after send returns. If send
 * fails, the failure message is stored in error. busy is true only while the call runs.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

// يرسل طلب إلغاء الأقراص ويحفظ رسالة الخطأ عند الفشل.
internal class CancelTabletsSubmit(
    private val send: suspend (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val error: MutableState<String>,
) {
    suspend operator fun invoke() {
        busy.value = true
        try {
            send(reason.value)
            onDismiss()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not shown as an error.
            throw e
        } catch (e: Exception) {
            // A null message becomes an empty string.
            error.value = e.message.orEmpty()
        } finally {
            busy.value = false
        }
    }
}
