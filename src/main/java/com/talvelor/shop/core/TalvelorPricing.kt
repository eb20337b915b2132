package com.talvelor.shop.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException

/**
 * Public, live pricing, fetched from /talvelor/pricing and held in
 * observable state so the screens showing prices follow it.
 */
object TalvelorPricing {
    /**
     * These defaults are shown until load succeeds.
     */
    var singleM by mutableStateOf(59.0)      // single plan, monthly
    var singleY by mutableStateOf(49.0)
    var multiM by mutableStateOf(49.0)       // multi plan, monthly
    var multiY by mutableStateOf(39.0)
    var tablet by mutableStateOf(500.0)
    var trialDays by mutableStateOf(7)
    var tabletMonthly by mutableStateOf(true)
    var tabletMonths by mutableStateOf(listOf(3, 6, 12))
    var yearlyParts by mutableStateOf(1)     // number of yearly payment parts, kept within 1..3
    var offers by mutableStateOf<List<PublicOffer>>(emptyList())

    /** Per-unit monthly/yearly price by plan (single / multi). */
    fun unit(plan: String, yearly: Boolean): Double =
        if (plan == "multi") { if (yearly) multiY else multiM }
        else { if (yearly) singleY else singleM }

    /** Load the live prices. The current values are kept if the request
     *  fails or the returned single_m price is not positive. */
    suspend fun load() {
        try {
            val m = Odoo.shared.getJSON("/talvelor/pricing")
            // Checked before any assignment, so a response failing this leaves every price
            // unchanged rather than half-updated.
            if (Field.double(m["single_m"]) <= 0.0) return
            singleM = Field.double(m["single_m"])
            singleY = Field.double(m["single_y"])
            multiM = Field.double(m["multi_m"])
            multiY = Field.double(m["multi_y"])
            tablet = Field.double(m["tablet"])
            trialDays = Field.int(m["trial_days"])
            tabletMonthly = Field.bool(m["tablet_monthly"])
            // Out-of-range counts are clamped, e.g. 0 becomes 1 and 5 becomes 3.
            yearlyParts = Field.int(m["yearly_parts"]).coerceIn(1, 3)
            // Entries of 1 or less are dropped, e.g. [1, 3, 6] gives [3, 6]; a missing list
            // empties it rather than keeping the defaults.
            tabletMonths = (m["tablet_months"] as? List<*>)
                ?.map { Field.int(it) }?.filter { it > 1 } ?: emptyList()
            offers = (m["offers"] as? List<*>)
                ?.mapNotNull { item ->
                    (item as? Map<*, *>)?.let { raw ->
                        PublicOffer(raw.entries.associate { (k, v) -> k.toString() to v })
                    }
                } ?: emptyList()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; the catch below would
            // otherwise swallow it.
            throw e
        } catch (e: Exception) { /* keep current values */ }
    }

    /** The public offer a code gives, or null when it gives none. */
    suspend fun lookup(code: String): PublicOffer? = check(code).first

    /** Validate a code against the public offers. Returns the matched
     *  offer with "ok", or null with the reason (or "error") when invalid. */
    suspend fun check(code: String): Pair<PublicOffer?, String> {
        try {
            val m = Odoo.shared.getJSON(
                "/talvelor/promo", mapOf("c" to code)
            )
            if (Field.bool(m["ok"]))
                // The whole response map becomes the offer, including the ok flag.
                return PublicOffer(m) to "ok"
            return null to Field.str(m["why"])
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { return null to "error" }
    }
}
