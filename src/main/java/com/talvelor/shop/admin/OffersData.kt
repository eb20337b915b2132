/*
 * Holds Odoo offer rows and one pricing record in Compose state, so composables that read them
 * recompose after load runs. Offers come newest first, with archived rows included because
 * active_test is false. A reply that is not a list leaves offers unchanged.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

/** Offers and pricing config, backed by Odoo (x_talvelor_offer + x_talvelor_pricing). */
object OffersData {
    var offers by mutableStateOf<List<TalvelorOffer>>(emptyList())
    var pricing by mutableStateOf<Map<String, Any?>>(emptyMap())
    var loaded by mutableStateOf(false)

    suspend fun load() {
        try {
            (Odoo.shared.call("x_talvelor_offer", "search_read", listOf(emptyList<Any>()),
                mapOf("fields" to TalvelorOffer.fields, "order" to "id desc",
                    "context" to mapOf("active_test" to false))) as? List<Map<String, Any?>>)
                ?.let { offers = it.map { d -> TalvelorOffer(d) } }
            // Asks for at most one row; an empty result resets pricing to an empty map.
            pricing = Odoo.shared.searchRead("x_talvelor_pricing", emptyList(),
                listOf("x_single_m", "x_single_y", "x_multi_m", "x_multi_y", "x_tablet",
                    "x_tablet_months", "x_trial_days", "x_tablet_monthly", "x_yearly_parts"),
                1).firstOrNull() ?: emptyMap()
        } catch (e: CancellationException) { throw e } catch (_: Exception) {}
        // Set even after a swallowed error, so loaded means an attempt ended rather than that data
        // arrived.
        loaded = true
    }
}
