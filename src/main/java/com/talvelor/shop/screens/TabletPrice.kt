/*
 * Gives the per-tablet price and builds a bilingual line stating how many tablets are bought, the
 * unit price and the total, paid once on delivery.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.ui.Money

object TabletPrice {

    /**
     * A getter, so each read picks up the current TalvelorPricing.tablet.
     */
    val EACH: Double get() = TalvelorPricing.tablet

    fun line(perBranch: Int, branches: Int): String {
        // A branch count below 1 is treated as one, so 2 per branch with 3 branches gives 6
        // tablets, and with 0 branches gives 2.
        val n = perBranch * maxOf(branches, 1)
        val amt = n * EACH
        return Lang.t(
            "التابلت من لومي: $n × ${Money.sar(EACH, true)} = ${Money.sar(amt, true)}، تدفعها مرة وحدة عند التوصيل، ومعه ستاند التابلت وستاند NFC.",
            "Tablets from Loomi: $n × ${Money.sar(EACH, false)} = ${Money.sar(amt, false)}, paid once on delivery, with a tablet stand and an NFC stand.",
        )
    }
}
