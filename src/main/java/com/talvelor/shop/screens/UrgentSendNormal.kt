/*
 * Sends the current text and files through the normal sender, then clears busy and calls
 * onDismiss.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

suspend fun urgentSendNormal(
    normal: suspend (String, List<PendingFile>) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<String>,
    text: MutableState<String>,
    files: MutableState<List<PendingFile>>,
) {
    busy.value = "normal"
    normal(text.value, files.value)
    // Reached only if the sender returns; an exception leaves busy set and skips onDismiss.
    busy.value = ""
    onDismiss()
}
