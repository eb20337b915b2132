package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.displayFamily
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import kotlin.math.roundToLong

@Composable private fun SalesMoney(store: SalesStore) {
    BalanceCard(store)
    RCard {
        Text(Lang.t("العمولات", "Commission"), style = brand(TS.Title3, heavy))
        if (store.commissions.isEmpty()) {
            Text(Lang.t(
                "ما فيه عمولات بعد. تنضاف تلقائياً لما يدفع محل سجّل بكودك.",
                "No commission yet. Added automatically when a shop that used your code pays."),
                color=Brand.sub)
        }
        store.commissions.forEach { c ->
            Column(verticalArrangement=Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment=Alignment.CenterVertically) {
                    Text(c.shop, Modifier.weight(1f),
                        style = brand(TS.Headline, FontWeight.Bold))
                    // Any status other than "paid" or "void" is shown as pending.
                    val statusTxt = when (c.status) {
                        "paid" -> Lang.t("استلمتها", "Paid to you")
                        "void" -> Lang.t("ملغاة", "Cancelled")
                        else -> Lang.t("بانتظار الدفع", "To be paid")
                    }
                    val statusColor = when (c.status) {
                        "paid" -> Brand.green; "void" -> Brand.sub; else -> Brand.amber
                    }
                    Pill(statusTxt, statusColor)
                }
                // Every kind other than "yearly" is labelled as the first-month rate.
                val kindTxt = if (c.kind == "yearly") Lang.t("سنوي ١٥٪", "Yearly 15%")
                              else Lang.t("أول شهر ٥٠٪", "First month 50%")
                Text(sar(c.amount) + " · " + kindTxt + " · " + Lang.t("من ", "of ") + sar(c.base),
                    color=Brand.sub, style = brand(TS.Footnote))
            }
            // The divider follows every entry, including the last.
            Box(Modifier.fillMaxWidth().height(1.dp).background(Brand.line))
        }
    }
}

/** أسعار العرض حسب (الخطة × المدة) للصفوف المطابقة. */
@Composable private fun OfferPrices(store: SalesStore, map: Map<String, Any?>) {
    // فارغ أو any/all يطابق كل القيم.
    fun any(s: String) = s.isEmpty() || s == "any" || s == "all"
    val plan = Field.str(map["x_plan"])
    val bill = Field.str(map["x_billing"])
    val allRows = listOf(
        // (planKey, billCycle, label, price)
        listOf("single","monthly", Lang.t("محل واحد، شهري","Single, monthly"),
               store.priceOf("x_single_m", 59.0)),
        listOf("single","yearly", Lang.t("محل واحد، سنوي","Single, yearly"),
               store.priceOf("x_single_y", 49.0)),
        listOf("multi","monthly", Lang.t("فروع، شهري","Branches, monthly"),
               store.priceOf("x_multi_m", 49.0)),
        listOf("multi","yearly", Lang.t("فروع، سنوي","Branches, yearly"),
               store.priceOf("x_multi_y", 39.0)))
    // A plan or billing value that matches no key filters out every row, and then nothing is
    // drawn.
    val rows = allRows.filter { r ->
        (any(plan) || plan == r[0]) && (any(bill) || bill == r[1])
    }
    // السعر بعد العرض لكل صف: سعر ثابت إن وُجد، وإلا النسبة ثم المبلغ المخصوم.
    val newP = Field.double(map["x_new_price"]); val dp = Field.double(map["x_disc_pct"])
    val da = Field.double(map["x_disc_amount"])
    val offers = rows.mapNotNull { r ->
        val base = r[3] as Double
        val offer = when {
            // A positive fixed price overrides both discounts and is capped at the base, so it can
            // never raise the price.
            newP > 0.0 -> minOf(newP, base)
            else -> maxOf(0.0, (1 - dp / 100) * base - da)
        }
        // Only rows whose offer is at least half a cent below the base are kept, so an offer equal
        // to or above the list price hides that row. For example, base 59 with a 10% discount
        // gives 53.1, which is shown.
        if (offer < base - 0.004)
            // This rounds to two decimals, so a floating result like 34.19999 is displayed as
            // 34.2.
            Triple(r[2] as String, base, ((offer * 100).roundToLong() / 100.0))
        else null
    }
    // With no discounted row, nothing is drawn at all, not even an empty grid.
    if (offers.isEmpty()) return
    Grid(offers, 2, 8.dp) { (label, old, offer) ->
        Column(Modifier.clip(RoundedCornerShape(16.dp))
            .background(Brand.navy.copy(alpha = 0.04f)).padding(10.dp)) {
            Text(label, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(Brand.amt(old), fontSize = 11.sp, color = Brand.neg,
                    style = TextStyle(textDecoration = TextDecoration.LineThrough))
                Spacer(Modifier.width(6.dp))
                Text(Brand.amt(offer), fontWeight = FontWeight.ExtraBold, fontSize = 15.sp,
                    fontFamily = displayFamily,
                    color = Brand.navy)
            }
            Text(Lang.t("سعر العميل", "Customer price"), fontSize = 10.sp, color = Brand.sub)
        }
    }
}
