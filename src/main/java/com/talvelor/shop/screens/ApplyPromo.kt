/*
 * Submits a promo code through the store's "promo" request and reports the outcome in the given
 * Compose states, keeping busy true only while it runs.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.core.ShopStore
import java.util.concurrent.CancellationException

suspend fun applyPromo(store: ShopStore, c: String, busy: MutableState<Boolean>, good: MutableState<Boolean>, msg: MutableState<String>, codeState: MutableState<String>) {
    busy.value = true
    try {
        val res = store.request("promo", mapOf("code" to c))
        // Any reply not starting with "ok" is a rejection, which OfferText.why explains.
        if (!res.startsWith("ok")) {
            good.value = false; msg.value = OfferText.why(res)
        } else {
            good.value = true; msg.value = Lang.t("تم تطبيق العرض 🎉", "Offer applied 🎉")
            // Clears the input field, then refreshes account and dashboard data.
            codeState.value = ""; store.reloadAccount(); store.loadDashboard()
        }
    } catch (e: CancellationException) { throw e } catch (e: Exception) { good.value = false; msg.value = e.message ?: "" } finally { busy.value = false }
}
