/*
 * Flips an offer's x_active flag on the server, mirrors the change in the local active state and
 * announces it in a toast; failures show their message in the toast instead.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

/** Turn an offer on or off, then report the new state in a toast. */
internal suspend fun toggleOfferActive(offer: TalvelorOffer, toast: ToastState,
                                       active: MutableState<Boolean>) {
    try {
        Odoo.shared.call("x_talvelor_offer", "write", listOf(
            listOf(offer.id), mapOf("x_active" to !active.value),
        ))
        // The local state flips only after the write succeeds, so a failed call leaves it
        // unchanged.
        active.value = !active.value
        toast.show(if (active.value) Lang.t("شغّلنا العرض", "Offer is live")
                   else              Lang.t("أوقفنا العرض", "Offer turned off"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
}
