/*
 * Draws the content of one sales place as a stack of rows inside a caller's Column: the header,
 * location and ownership text, claim and follow-up pills, owner-only status buttons, contact
 * actions and the claim or update button. Most owner-only parts hang on store.mine(place). Status
 * saves and releases run as coroutines on the given scope. Claim and edit clicks only write the
 * caller's MutableState values.
 */
package com.talvelor.shop.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The four MutableState fields belong to the caller, and this row only writes to them from button
 * clicks.
 */
class SalesPlacesPaneRow(
    private val place: SalesPlace,
    private val store: SalesStore,
    private val scope: CoroutineScope,
    private val toast: ToastState,
    private val context: Context,
    private val claiming: androidx.compose.runtime.MutableState<SalesPlace?>,
    private val askClaim: androidx.compose.runtime.MutableState<Boolean>,
    private val isNew: androidx.compose.runtime.MutableState<Boolean>,
    private val editing: androidx.compose.runtime.MutableState<SalesPlace?>,
) {

    /**
     * The caller passes its ColumnScope, so a row is drawn by invoking the object inside a Column.
     */
    @Composable
    operator fun invoke(column: ColumnScope) = with(column) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(
                place.name,
                style = brand(TS.Headline, FontWeight.Bold),
                modifier = Modifier.weight(1f),
            )
            Pill(SalesPlace.statusText(place.status), SalesPlace.statusColor(place.status))
        }
        // Blank parts are dropped before joining, so a place with only a city shows just the city,
        // and a place with neither shows no line.
        val line = listOf(place.area, place.city).filter { it.isNotEmpty() }.joinToString(" · ")
        if (line.isNotEmpty()) Text(line, style = brand(TS.Subheadline, FontWeight.SemiBold))

        // The ownership check comes first, so your own place reads "Yours" even when salesName is
        // filled in.
        val who = when {
            store.mine(place) -> Lang.t("مسؤوليتك", "Yours")
            place.salesName.isNotEmpty() -> Lang.t("المندوب: ", "Sales: ") + place.salesName
            else -> Lang.t("متاحة للحجز", "Up for grabs")
        }
        // The colour depends only on salesId being null, not on which text was chosen.
        Text(who, color = if (place.salesId == null) Brand.amber else Brand.sub, style = brand(TS.Footnote))

        if (place.by.isNotEmpty() && place.status != "todo") {
            Text(Lang.t("زارها: ", "Visited by: ") + place.by, color = Brand.sub, style = brand(TS.Footnote))
        }
        // Days above 0 show the count and 0 or fewer show "last day". The pill turns red at 2 or
        // fewer, so 3 is amber and 2 is red.
        place.claimDaysLeft?.let { days ->
            if (store.mine(place)) Pill(
                if (days > 0) Lang.t("باقي $days أيام تزورها", "$days day(s) left to visit")
                else Lang.t("آخر يوم تزورها", "Last day to visit"),
                if (days <= 2) Brand.red else Brand.amber,
            )
        }
        if (store.mine(place) && place.due) {
            Pill(Lang.t("حان وقت المتابعة", "Follow up due"), Brand.red)
        }
        if (store.mine(place) && place.notes.isNotEmpty()) {
            Text(place.notes, color = Brand.sub, style = brand(TS.Footnote))
        }

        if (store.mine(place)) {
            QuickStatus(place.status) { key ->
                scope.launch { saveSalesPlaceStatus(toast, store, place, key) }
            }
        }

        // Phone + navigation are offered when the number/coords exist.
        run {
            val actions = buildList {
                if (place.phone.isNotEmpty()) add(Lang.t("اتصال", "Call") to {
                    // Only digits and '+' are kept, so spaces, dashes and brackets never reach the
                    // tel: link.
                    val digits = place.phone.filter { it.isDigit() || it == '+' }
                    openLink(context, "tel:$digits")
                })
                // Only lat is checked against 0.0, and lng is passed through as it is.
                if (place.lat != 0.0) add(Lang.t("الطريق", "Directions") to {
                    openLink(context, "https://www.google.com/maps/dir/?api=1&destination=${place.lat},${place.lng}")
                })
                // Release needs both ownership and a claim time.
                if (store.mine(place) && place.claimedAt != null) add(Lang.t("ألغِ الحجز", "Release") to {
                    scope.launch { releaseSalesPlace(store, place, toast) }
                })
            }
            // Each button gets equal weight, so one to three actions share the row width evenly.
            if (actions.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                actions.forEach { (label, action) ->
                    SoftButton(label, onClick = { action() }, modifier = Modifier.weight(1f))
                }
            }
        }

        if (place.free) {
            PrimaryButton(Lang.t("احجز الزيارة", "Claim visit"), icon = "hand.raised.fill") {
                // The place is stored before the flag that asks for confirmation is raised.
                claiming.value = place; askClaim.value = true
            }
        }
        if (store.mine(place)) {
            PrimaryButton(Lang.t("تحديث الزيارة", "Update visit")) {
                // Clearing isNew marks the edit as being about this existing place.
                isNew.value = false; editing.value = place
            }
        }
    }

}
