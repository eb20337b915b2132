/*
 * Checks a signup code through TalvelorPricing and, on a match, hands the offer and upper-cased
 * code to the caller while clearing message and input.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.core.PublicOffer
import com.talvelor.shop.core.TalvelorPricing

suspend fun applySignupCode(c: String, onChange: (PublicOffer, String) -> Unit, busy: MutableState<Boolean>, msg: MutableState<String>, code: MutableState<String>) {
    busy.value = true
    try {
        val (offer, why) = TalvelorPricing.check(c)
        if (offer != null) {
            onChange(offer, c.uppercase()); msg.value = ""; code.value = ""
        } else msg.value = OfferText.why(why)
    } finally {
        // Runs even when check throws, since exceptions here propagate uncaught.
        busy.value = false
    }
}
