package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang

import java.util.concurrent.CancellationException

/** Runs the send call for the tapped channel and reports the outcome in the note. */
internal suspend fun sendVia(target: SendTarget, t: Triple<String, String, String>, isError: MutableState<Boolean>, note: MutableState<String>, busy: MutableState<String>) {
    try {
        // t.first is the channel key; it is also the busy marker.
        target.send(t.first)
        isError.value = false
        note.value = Lang.t("\u0627\u0646\u0631\u0633\u0644 \u2713", "Sent \u2713")
    } catch (e: CancellationException) {
        // Cancellation is rethrown, not reported as a send failure.
        throw e
    } catch (e: Exception) {
        isError.value = true
        note.value = e.message ?: ""
    }
    // Clearing busy re-enables taps on every tile.
    busy.value = ""
}
