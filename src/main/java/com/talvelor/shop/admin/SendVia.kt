package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.RSheet

import java.util.concurrent.CancellationException

/** What is sent where: the sheet's title and question, and the write [onPick] makes for a channel. */
class SendTarget(val title: String, val message: String, private val onPick: suspend (String) -> Unit) {
    suspend fun send(channel: String) = onPick(channel)
}

/** Picks the channel for [t] from big tiles; the note under them tells how the send went. */
@Composable
fun SendViaSheet(t: SendTarget, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val isError = remember { mutableStateOf(false) }
    // The keys are the x_send channels.
    val tiles = listOf(
        Triple("whatsapp", "message.fill", Lang.t("واتساب", "WhatsApp")),
        Triple("email", "envelope.fill", Lang.t("الإيميل", "Email")),
        Triple("both", "paperplane.fill", Lang.t("الاثنين", "Both")),
    )
    RSheet(t.title, onDismiss) {
        Text(t.message, color = Brand.sub)
        BoxWithConstraints { SendGrid(tiles, busy, scope, t, note, isError) }
        if (note.value.isNotEmpty()) Text(note.value, color = if (isError.value) Brand.red else Brand.green,
            style = brand(TS.Subheadline, FontWeight.SemiBold))
    }
}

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
