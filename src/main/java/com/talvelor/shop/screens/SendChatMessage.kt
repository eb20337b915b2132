package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

// Sends the typed text. On failure the draft is restored, the error is shown
// and the thread is reloaded; the sending flag is cleared afterwards.
suspend fun sendChatMessage(
    thread: ChatThread,
    text: String,
    toast: ToastState,
    draft: MutableState<String>,
    sending: MutableState<Boolean>,
) {
    // Cancellation is rethrown so it propagates rather than being treated as a failed send that
    // restores the draft.
    try {
        thread.send(text)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Only restore the draft when the send genuinely failed; otherwise a
        // successful send must not bring the just-typed text back.
        draft.value = text
        toast.show(e.message ?: "")
        thread.load()
    }
    // Reached after success or a caught failure; a rethrown cancellation skips it.
    sending.value = false
}
