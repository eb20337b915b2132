/*
 * Renders the signup summary inside a column: the plan, tablets, trial start, promo entry and the
 * amount due today. It reads and writes the caller's state holders, so picking an offer in
 * SignupOffers can change the plan, and the figures are recomputed on the next recomposition. The
 * tablet total and discounted unit price are computed first, and they decide both the "None" row
 * and whether a receipt or a zero amount is shown.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.PublicOffer
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Money

@Composable
fun ColumnScope.SubscribeSummary(
    count: Int,
    plan: MutableState<String>,
    branches: MutableIntState,
    buyTablets: MutableIntState,
    promo: MutableState<PublicOffer?>,
    promoCode: MutableState<String>,
) {
    Text(Lang.t("ملخصك", "Your summary"), style = brand(TS.Headline, heavy))
    SummaryRow(
        Lang.t("الباقة", "Plan"),
        if (plan.value == "multi") Lang.t("فروع متعددة · ${branches.intValue}", "Multiple branches · ${branches.intValue}") else Lang.t("محل واحد", "Single shop"),
    )
    // The promo's tablet count acts as a floor on the buyer's choice, and a count below 1 is
    // treated as 1; for example, buying 1 with a promo of 2 and count 3 gives 2 × 3 = 6.
    val tabletsFinal = buyTablets.intValue.coerceAtLeast(promo.value?.tablets ?: 0) * count.coerceAtLeast(1)
    // Per-tablet price after the promo's tablet discount
    val currentPrice = TabletPrice.EACH * maxOf(0.0, 1 - (promo.value?.tabletDiscPct ?: 0.0) / 100)
    // The "None" row appears only when no tablets are bought; otherwise the receipt below lists
    // them.
    if (tabletsFinal == 0) SummaryRow(Lang.t("التابلت من جَرس", "Tablets from Jaras"), Lang.t("لا", "None"))
    SummaryRow(Lang.t("البداية", "Start"), Lang.t("تجربة مجانية ${TalvelorPricing.trialDays} أيام", "Free ${TalvelorPricing.trialDays}-day trial"))
    val offer = promo.value
    // The callback stores the offer and its code together, and an offer bound to a specific plan
    // replaces the chosen plan; clearing the offer leaves the plan unchanged.
    SignupOffers(
        offer = offer,
        promoCode = promoCode.value,
        plan = plan.value,
        onChange = { o, c ->
            promo.value = o
            promoCode.value = c
            if (o != null && o.plan != "any") plan.value = o.plan
        },
    )
    Box(Modifier.fillMaxWidth().height(1.dp).background(Brand.line))
    if (tabletsFinal > 0) {
        // The total passed on is the tablet count times the discounted unit price, for example 6 ×
        // 0.75 × EACH.
        TabletReceipt(tabletsFinal, tabletsFinal * currentPrice, Lang.t("تدفع اليوم", "Today you pay"))
    } else {
        // With no tablets nothing is charged today, because the plan starts with the free trial.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(Lang.t("تدفع اليوم", "Today you pay"), style = brand(TS.Headline, heavy), modifier = Modifier.weight(1f))
            Text(Money.sar(0.0), style = brand(TS.Title3, FontWeight.Black))
        }
    }
    // The payment-page note appears only when there are tablets to pay for.
    if (tabletsFinal > 0) {
        Text(
            Lang.t(
                "بعد ما تنشئ الحساب نفتح لك صفحة الدفع (مدى، Apple Pay، البطاقة). بعدها نحدد موعد التوصيل وتأكد الموقع من لوحتك.",
                "After you create your account we open the payment page (Mada, Apple Pay, card). Then we set the delivery date and you confirm the location from your page.",
            ),
            color = Brand.sub,
            style = brand(TS.Caption),
        )
    }
}
