/*
 * Asks Odoo.shared to create one ticket record and reports progress, the new id or the failure
 * text through the given Compose state holders.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

// Creates a ticket for the chosen shop account and hands its new id (0 if none) to done.
suspend fun createShopTicket(
    title: String,
    message: String,
    done: (Int) -> Unit,
    busy: MutableState<Boolean>,
    shopId: MutableIntState,
    error: MutableState<String>,
) {
    busy.value = true
    try {
        val r = Odoo.shared.call(
            "x_talvelor_ticket", "create",
            listOf(
                mapOf(
                    "x_account_id" to shopId.intValue,
                    "x_name" to title,
                    "x_message" to message
                )
            )
        )
        // A reply that is not a Number becomes 0, so done still runs; for example, 42.0 becomes
        // 42.
        val id = (r as? Number)?.toInt() ?: 0
        done(id)
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine is not shown as an error.
        throw e
    } catch (e: Exception) {
        // On failure done is never called, and a null message becomes empty.
        error.value = e.message.orEmpty()
    } finally {
        // Runs on every exit path, so busy is reset.
        busy.value = false
    }
}
