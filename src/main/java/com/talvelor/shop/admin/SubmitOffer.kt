/*
 * Gives an offer to an account by writing the offer id to the account's x_give_offer field, then
 * reads x_promo_result back to either show an error or reload AdminStore and dismiss.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.OfferText
import java.util.concurrent.CancellationException

/** Give the offer to the chosen account, then read the promo result back for feedback. */
internal suspend fun submitOffer(offer: TalvelorOffer, account: RAccount,
                                 onDismiss: () -> Unit,
                                 busy: MutableState<Int?>,
                                 error: MutableState<String>) {
    busy.value = offer.id
    // Cancellation is rethrown, other exceptions put their message in error, and finally resets
    // busy on every path.
    try {
        Odoo.shared.call("x_talvelor_account", "write", listOf(
            listOf(account.id), mapOf("x_give_offer" to offer.id.toString()),
        ))
        val rows = Odoo.shared.searchRead("x_talvelor_account", listOf(listOf("id", "=", account.id)),
            listOf("x_promo_result"), 1)
        // Any result other than "ok" becomes an error message through OfferText.why, and only "ok"
        // reloads the store and dismisses.
        val res = Field.str(rows.firstOrNull()?.get("x_promo_result"))
        if (res != "ok") error.value = OfferText.why(res)
        else { AdminStore.load(); onDismiss() }
    } catch (e: CancellationException) { throw e }
    catch (e: Exception) { error.value = e.message ?: "" }
    finally { busy.value = null }
}
