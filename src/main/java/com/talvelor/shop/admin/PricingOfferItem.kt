/*
 * Renders one pricing offer as a tappable card with a header row holding the offer name and a
 * state pill, then an optional code, a summary line and a usage line. The class is itself a
 * composable function of an offer, so it can be passed wherever an item renderer of that type is
 * expected. Tapping a card writes the offer into the viewing state supplied by its owner.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

internal class PricingOfferItem(private val viewing: MutableState<TalvelorOffer?>) : @Composable (TalvelorOffer) -> Unit {

@Composable override fun invoke(f: TalvelorOffer) {
    // State label and its colour for the pill
    val (label, tone) = f.state()
    Column(
        Modifier.fillMaxSize().pressable(scale = 0.98f) { viewing.value = f }
            .clip(rr(16.dp)).background(Brand.card)
            .border(1.dp, Brand.line, rr(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Weight 1 gives the name all the width the pill leaves, and the one-line limit keeps
            // a long name from pushing the pill out of the row.
            Text(f.name, style = brand(TS.Headline, heavy), modifier = Modifier.weight(1f), maxLines = 1)
            Pill(label, tone)
        }
        if (f.code.isNotEmpty())
            Text(f.code, color = Brand.amber, style = brand(TS.Headline, heavy))
        Text(f.summary(), color = Brand.sub, style = brand(TS.Subheadline))
        // The usage count gets a limit appended only when maxUses is above zero, so used 3 with
        // maxUses 10 gives Used 3 / 10, while maxUses 0 gives Used 3. Public offers also get a
        // sign-up note.
        Text(
            Lang.t("استُخدم ", "Used ") + f.used +
                (if (f.maxUses > 0) " / ${f.maxUses}" else "") +
                (if (f.isPublic) Lang.t(" · يظهر في التسجيل", " · Shown at sign-up") else ""),
            color = Brand.sub, style = brand(TS.Caption),
        )
    }
}
}
