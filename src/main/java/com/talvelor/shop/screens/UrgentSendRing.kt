/*
 * Sends the current text and files through the ring sender, then clears busy and calls onDismiss.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

suspend fun urgentSendRing(
    ring: suspend (String, List<PendingFile>) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<String>,
    text: MutableState<String>,
    files: MutableState<List<PendingFile>>,
) {
    // Busy holds "ring" while the sender suspends; an exception leaves it set.
    busy.value = "ring"
    ring(text.value, files.value)
    busy.value = ""
    onDismiss()
}
