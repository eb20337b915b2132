/*
 * Sets busy around a single create call, and the finally block resets it even when the call or the
 * follow-up steps fail.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.screens.TabletPrice
import java.util.concurrent.CancellationException

/** Creates a tablet order from the admin form, then closes it; a failure is shown in [error]. */
internal suspend fun submitTabletOrder(
    id: Int?, nfc: Boolean, done: suspend () -> Unit, onDismiss: () -> Unit,
    busy: MutableState<Boolean>, qty: MutableIntState,
    notes: MutableState<String>, error: MutableState<String>,
) {
    // NFC orders go in at unit price 0.0 with kind nfc; others use TabletPrice.EACH with kind
    // tablet.
    busy.value = true; try { Odoo.shared.call("x_talvelor_tablet_order", "create", listOf(mapOf(
        "x_account_id" to id, "x_qty" to qty.intValue,
        "x_unit" to if (nfc) 0.0 else TabletPrice.EACH, "x_kind" to if (nfc) "nfc" else "tablet",
        "x_notes" to notes.value, "x_source" to "admin")))
        // Runs only after create succeeds; if done throws, its message lands in error and the
        // sheet stays open.
        done(); onDismiss()
    } catch (e: CancellationException) { throw e
    } catch (e: Exception) { error.value = e.message ?: "" } finally { busy.value = false }
}
