package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

/** Uploads a pending file into the open chat, keeping the sending flag set
 *  while the upload runs. */
class SendPendingFile(
    private val thread: ChatThread,
    private val file: PendingFile,
    private val sending: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Cleared in finally so a failed or cancelled upload never leaves the flag stuck on.
        sending.value = true
        try {
            thread.sendFile(file)
        } finally {
            sending.value = false
        }
    }
}
