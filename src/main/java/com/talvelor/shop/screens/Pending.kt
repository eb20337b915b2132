/*
 * Runs an admin-only polling loop that looks for unacknowledged urgent tickets and urgent calls,
 * and puts a blocking alarm screen on top of the app for the first match it finds. TeamAlertWatch
 * keeps three pieces of shared state: the pending ticket, whether it came from the call query, and
 * the ticket whose chat sheet is open. check fills the first two. The acknowledge handler writes
 * to the server, clears them and sets the third. Dismissing the chat runs check again at once.
 * UrgentAlertView draws the alarm and plays sound, and hands the acknowledgement back through its
 * onAck lambda.
 */
package com.talvelor.shop.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.talvelor.shop.admin.RTicket
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.ui.BellGlyph
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.Ringer
import com.talvelor.shop.ui.TalvelorTheme
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.rr

import java.util.Date
import java.util.concurrent.CancellationException

import kotlin.math.sin

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * For admins, polls every 15s for unacknowledged urgent tickets and urgent calls.
 * While one is pending a fullscreen alert is shown until it is acknowledged,
 * after which the ticket's chat opens.
 */
@Composable
fun TeamAlertWatch() {
    val store = ShopStore
    val sc = rememberCoroutineScope()
    // Non-null while an alert is on screen; check returns early while it is set, so at most one
    // alert is shown at a time.
    val urgent = remember { mutableStateOf<RTicket?>(null) }
    // Set by check alongside urgent, and read by onAck to choose between the call fields and the
    // ticket fields when acknowledging.
    val isCall = remember { mutableStateOf(false) }
    val chat = remember { mutableStateOf<RTicket?>(null) } // open full chat after acknowledging

    suspend fun check() {
        if (!store.isTalvelorAdmin || urgent.value != null) return   // don't interrupt an active alert
        // 21,600,000 ms is the six-hour window; the cutoff is computed once so both queries use
        // the same bound.
        val cutoff = Field.utcString(Date(System.currentTimeMillis() - 21_600_000))

        try {
            // Pass 1 — unacknowledged urgent ticket (last 6h).
            val rows = Odoo.shared.searchRead(
                "x_talvelor_ticket",
                listOf(
                    listOf("x_urgent", "=", true),
                    listOf("x_ack_at", "=", false),
                    listOf("create_date", ">=", cutoff),
                ),
                RTicket.fields, limit = 1, order = "create_date asc",
            )
            // With ascending order and limit 1 this picks the oldest match; the return means a
            // pending ticket always wins over a pending call.
            rows.firstOrNull()?.let { rec ->
                isCall.value = false
                urgent.value = RTicket(rec)
                return
            }

            // Pass 2 — unacknowledged urgent call for the current user (last 6h).
            val uid = Odoo.shared.currentUID() ?: return
            val calls = Odoo.shared.searchRead(
                "x_talvelor_ticket",
                listOf(
                    listOf("x_call_uid", "=", uid),
                    listOf("x_call_urgent", "=", true),
                    listOf("x_call_ack", "=", false),
                    listOf("x_call_at", ">=", cutoff),
                ),
                RTicket.fields, limit = 1, order = "x_call_at asc",
            )
            // No match leaves urgent null, so the loop simply polls again after the delay.
            calls.firstOrNull()?.let { rec ->
                isCall.value = true
                urgent.value = RTicket(rec)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the polling loop can stop; any other failure is ignored
            // and the next poll retries.
            throw e
        } catch (_: Exception) {}
    }

    val isAdmin = store.isTalvelorAdmin
    // Keyed on the admin flag so the loop restarts when it changes; the while condition re-reads
    // the store, so polling also stops as soon as admin status is lost.
    LaunchedEffect(isAdmin) {
        while (isActive && store.isTalvelorAdmin) {
            check()
            // check runs immediately when the effect starts, then every 15 seconds after each
            // check finishes.
            delay(15_000)
        }
    }

    // For a call only x_call_ack is set to true; for a ticket x_ack_at gets the current time and
    // x_ack_by gets the admin name, falling back to the saved email and then to an empty string. A
    // failed write is ignored, so the alert still closes and the chat still opens.
    urgent.value?.let { t ->
        UrgentAlertView(
            ticket = t,
            onAck = {
                // Acknowledge the alert, then open the ticket's chat.
                val who = store.adminName.ifEmpty { Prefs.str("talvelor-email") ?: "" }
                val vals = if (isCall.value) mapOf("x_call_ack" to true)
                           else mapOf("x_ack_at" to Field.utcString(), "x_ack_by" to who)
                try {
                    // Arguments follow the write call shape: a list holding this one record id,
                    // then the map of new values.
                    Odoo.shared.call("x_talvelor_ticket", "write",
                        listOf(listOf(t.id), vals))
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {}
                urgent.value = null
                chat.value = t
            }
        )
    }
    // Copied to a local so the null check holds inside the sheet content.
    val openTicket = chat.value
    if (openTicket != null) {
        // Closing the chat triggers an immediate check rather than waiting for the next 15-second
        // tick.
        RSheet(null, onDismiss = {
            chat.value = null
            sc.launch { check() }
        }) {
            NavHost {
                SupportChatView(ticketId = openTicket.id, isStaff = true)
            }
        }
    }
}

/** Fullscreen red takeover that loops an alarm + vibrates and MUST be dealt with. */
@Composable
fun UrgentAlertView(ticket: RTicket, onAck: suspend () -> Unit) {
    // Scope belongs to this dialog, so an onAck still running is cancelled if the view leaves
    // composition.
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }

    // Start the looping alarm + vibration; stop the alarm when the view leaves.
    DisposableEffect(Unit) {
        // Ringer.urgent may return null; the safe calls then skip the sound while the vibration
        // below still fires.
        val player = Ringer.urgent()
        player?.isLooping = true
        player?.start()
        // A single 800 ms vibration at start; only the sound loops.
        Ringer.vibrate(800L)
        onDispose {
            // Errors from stopping or releasing the player are ignored so disposal always
            // finishes.
            try { player?.stop(); player?.release() } catch (_: Exception) {}
        }
    }

    val transition = rememberInfiniteTransition(label = "u")
    // Backdrop diameter swings between 320 and 620 dp, taking one second each way.
    val pulse by transition.animateFloat(320f, 620f, infiniteRepeatable(tween(1000), RepeatMode.Reverse), label = "p")
    // 6.2832 is about 2π, so the sine runs one full cycle per 628 ms and restarts without a jump,
    // since sin(0) equals sin(2π).
    val wiggle by transition.animateFloat(0f, 6.2832f, infiniteRepeatable(tween(628, easing = LinearEasing)), label = "t")

    // usePlatformDefaultWidth = false lets the red Box below cover the whole screen instead of a
    // dialog-sized window.
    Dialog(onDismissRequest = { /* cannot dismiss */ },
           properties = DialogProperties(dismissOnBackPress = false,
               dismissOnClickOutside = false, usePlatformDefaultWidth = false)) {
     TalvelorTheme {
      Box(
        modifier = Modifier.fillMaxSize()
            .background(Brand.red),
        contentAlignment = Alignment.Center,
    ) {
        // pulsing backdrop
        Box(Modifier.size(pulse.dp).clip(CircleShape)
            .background(Color.White.copy(alpha = 0.08f)).blur(20.dp))

        Column(Modifier.fillMaxSize().padding(28.dp).barsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // Equal-weight spacers here and below the text center the content vertically and push
            // the button to the bottom.
            Spacer(Modifier.weight(1f))
            // Bell glyph, swinging and rippling with the animation
            BellGlyph(Color.White, Modifier.size(110.dp),
                swing = sin(wiggle) * 18f,
                wave = ((sin(wiggle) + 1f) / 2f))
            Text(Lang.t("دعم عاجل", "Urgent support"), color = Color.White,
                style = brandSize(36.sp, FontWeight.Black))
            // Uses the author when the ticket has no shop name.
            Text(ticket.shopName.ifEmpty { ticket.author }, color = Color.White,
                style = brand(TS.Title2, FontWeight.Bold))
            Text(ticket.title, color = Color.White.copy(alpha = 0.9f),
                style = brand(TS.Headline), textAlign = TextAlign.Center)
            if (ticket.message.isNotEmpty()) {
                // Capped at six lines so a long message cannot push the button off screen.
                Text(ticket.message, color = Color.White.copy(alpha = 0.85f), textAlign = TextAlign.Center,
                    maxLines = 6,
                    modifier = Modifier.clip(rr(16.dp))
                        .background(Color.White.copy(alpha = 0.12f)).padding(14.dp))
            }
            if (ticket.authorEmail.isNotEmpty()) {
                Text("${ticket.author} · ${ticket.authorEmail}", color = Color.White.copy(alpha = 0.8f),
                    style = brand(TS.Footnote))
            }
            Spacer(Modifier.weight(1f))
            PrimaryButton(
                Lang.t("تم، افتح المحادثة", "I’m on it – open chat"),
                Modifier.widthIn(max = 420.dp),
                bg = Color.White, fg = Brand.red,
                busy = busy.value,
            ) {
                // busy is true while onAck's server write runs, so the button shows its busy state
                // during the request.
                scope.launch { busy.value = true; onAck(); busy.value = false }
            }
        }
      }
     }
    }
}
