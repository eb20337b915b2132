/*
 * Builds the prices section of an admin screen inside a column supplied by the caller. Every value
 * is read from the raw settings map p through Field conversions, and amounts are formatted with
 * Money.sar. No editing happens here: the chip only sets pricesOpen to true, leaving the edit form
 * to whoever owns that state. Labels are passed to Lang.t as Arabic and English pairs.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.KV
import com.talvelor.shop.ui.Money

/** Prices card: list prices, tablet, free trial and instalment settings. */
internal class PricingOffersColumn(private val p: Map<String, Any?>, private val pricesOpen: MutableState<Boolean>) {

/**
 * Running the body with scope as receiver lets any column call it and emit these rows directly
 * into itself.
 */
@Composable operator fun invoke(scope: ColumnScope): Unit = with(scope) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text(Lang.t("الأسعار", "Prices"),
            style = brand(TS.Headline, heavy),
            modifier = Modifier.weight(1f))
        ChipButton(
            Lang.t("تعديل الأسعار", "Edit prices"),
            "pencil", ChipStyle.Primary,
        ) { pricesOpen.value = true }
    }
    // Each plan pairs a monthly key with a yearly key, and both amounts are shown with the same
    // per-period suffix.
    PriceRow(
        Lang.t("محل واحد", "Single shop"),
        Field.double(p["x_single_m"]), Field.double(p["x_single_y"]),
        Lang.t(" / شهر", " / month"),
    )
    PriceRow(
        Lang.t("فروع متعددة", "Multiple branches"),
        Field.double(p["x_multi_m"]), Field.double(p["x_multi_y"]),
        Lang.t(" / فرع / شهر", " / branch / month"),
    )
    KV(Lang.t("التابلت", "Tablet"), Money.sar(Field.double(p["x_tablet"])))
    KV(Lang.t("التجربة المجانية", "Free trial"),
        Lang.t("${Field.int(p["x_trial_days"])} أيام", "${Field.int(p["x_trial_days"])} days"))
    // When enabled, x_tablet_months is a comma-separated string shown with dot separators, so
    // 3,6,12 becomes 3 · 6 · 12 months.
    KV(Lang.t("تقسيط التابلت (أجل)", "Tablet monthly (Ajel)"), if (Field.bool(p["x_tablet_monthly"]))
        Field.str(p["x_tablet_months"]).replace(",", " · ") + Lang.t(" أشهر", " months") else Lang.t("مخفي", "Off"))
    // Clamping keeps the count between 1 and 3, so 0 shows One payment and 5 shows Up to 3
    // payments.
    val parts = Field.int(p["x_yearly_parts"]).coerceIn(1, 3)
    KV(
        Lang.t("السنوي على دفعات", "Yearly in payments"),
        if (parts > 1) Lang.t("حتى $parts دفعات", "Up to $parts payments")
        else Lang.t("دفعة وحدة", "One payment"),
    )
}
}

/** A plan's monthly price and its monthly price when billed yearly. */
@Composable
private fun PriceRow(label: String, monthly: Double, yearly: Double, suffix: String) {
    KV(label, Money.sar(monthly) + suffix + Lang.t(" · سنوي ", " · yearly ") + Money.sar(yearly) + suffix)
}
