/*
 * Creates or updates an x_talvelor_offer record through Odoo.shared, holding busy true until
 * finally clears it.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

/** يحفظ العرض (إنشاء/تعديل) ثم يغلق النافذة. */
suspend fun saveOffer(offer: TalvelorOffer, v: Map<String, Any>, onDismiss: () -> Unit,
                      busy: MutableState<Boolean>, error: MutableState<String>) {
    busy.value = true
    try {
        // Nonzero id updates that record; id 0 creates one.
        if (offer.id != 0) Odoo.shared.call("x_talvelor_offer", "write", listOf(listOf(offer.id), v))
        else Odoo.shared.call("x_talvelor_offer", "create", listOf(v))
        // Skipped on failure: the message goes to error instead; cancellation is rethrown.
        onDismiss()
    } catch (e: CancellationException) { throw e }
    catch (e: Exception) { error.value = e.message ?: "" }
    finally { busy.value = false }
}
