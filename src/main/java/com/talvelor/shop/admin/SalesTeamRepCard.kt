/*
 * Renders one sales rep's card as a Compose function object. When invoked with an RAccount, it
 * narrows the shared shop list and the places state to that rep and derives owed and paid totals
 * from the commissions state. It then lays out a header, contact chips, a two-column stats grid
 * and action buttons. The MutableState holders come from the caller and are shared with it.
 * Reading their values inside invoke ties recomposition to them, and paying, showCom and editing
 * are handed on to the actions so they can write back.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.talvelor.shop.screens.openLink
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.CoroutineScope

/** Card for one sales rep: contact chips, shop and commission stats, and actions. */
private class SalesTeamRepCard(
    private val places: MutableState<List<Pair<Int, String>>>,
    private val com: MutableState<List<RCommission>>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val paying: MutableState<RAccount?>,
    private val showCom: MutableState<RAccount?>,
    private val toast: ToastState,
    private val editing: MutableState<RAccount?>,
) : @Composable (RAccount) -> Unit {
    @Composable
    override fun invoke(r: RAccount) {
        // Shops belong to the rep when salesId equals the rep's id; no match yields an empty list
        // and shows as 0 shops.
        val shop = AdminStore.shops.filter { it.salesId == r.id }
        // Each place pair holds a rep id and a visit state; only the first element is used to pick
        // this rep's places.
        val pl = places.value.filter { it.first == r.id }
        // Computed once and reused both in the grid and as PersonActions' paidAmount.
        val owed = owed(com.value, r)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clip(rr(18.dp))
                .background(Brand.card)
                .border(1.dp, Brand.line, rr(18.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The name takes the remaining width and is held to one line, so the status pill keeps
            // its place at the end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    r.name,
                    style = brand(TS.Title3, heavy),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                )
                Pill(
                    AdminText.status(r.status),
                    AdminText.statusColor(r.status),
                )
            }
            Row(modifier = Modifier.fillMaxWidth().height(36.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (r.phone.isNotEmpty()) InfoChip("phone.fill", r.phone, true) {
                    // Only digits and '+' go into the tel: link, so "+966 50-123" dials
                    // "+96650123".
                    openLink(ctx, "tel:" + r.phone.filter { it.isDigit() || it == '+' })
                }
                // Only the email chip gets weight(1f), so it fills whatever width the
                // content-sized phone chip leaves.
                if (r.email.isNotEmpty()) Box(modifier = Modifier.weight(1f)) {
                    InfoChip("envelope.fill", r.email, true)
                }
            }
            // Matches the exact status string "active"; other statuses count only toward the
            // total.
            val active = shop.count { it.status == "active" }
            Grid(
                listOf(
                    Pair(Lang.t("علينا له", "We owe"), Money.sar(owed)),
                    Pair(Lang.t("دفعنا", "Paid"), Money.sar(paid(com.value, r))),
                    Pair(Lang.t("محلات", "Shops"), Lang.t("${shop.size} (${active} نشط)", "${shop.size} (${active} active)")),
                    Pair(Lang.t("أماكن زارها", "Places visited"), "${pl.count { it.second != "todo" }} / ${pl.size}"),
                ),
                2,
                8.dp,
            ) { (label, value) ->
                Column {
                    Text(label)
                    Text(value)
                }
            }
            FlowButtons {
                // The amount passed as paidAmount is the current owed total, not the already-paid
                // sum.
                PersonActions(paidAmount = owed, account = r, scope = scope, paying = paying, showCom = showCom, toast = toast, editing = editing)
            }
        }
    }
}
