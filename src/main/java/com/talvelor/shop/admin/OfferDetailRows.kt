/*
 * Lays out an offer's usage, per-account limit, date range, plan and billing as label-value rows
 * inside the caller's column; unrecognized plan or billing codes fall back to an "any" label.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.KV
import com.talvelor.shop.ui.DateText

/** The usage / validity / audience panel. */
@Composable
internal fun ColumnScope.OfferDetailRows(offer: TalvelorOffer) {
    // A maxUses of zero or less counts as unlimited, so 3 uses with maxUses 10 shows "3 / 10",
    // while 3 uses with maxUses 0 shows "3 (no limit)".
    KV(Lang.t("استُخدم", "Used"),
       "${offer.used}" + if (offer.maxUses > 0) " / ${offer.maxUses}" else Lang.t(" (بدون حد)", " (no limit)"))
    KV(Lang.t("لكل حساب", "Per account"), "${offer.perAccount}")
    // A missing start or end date is shown as an ellipsis.
    KV(Lang.t("الفترة", "Dates"),
       "${offer.start?.let { DateText.day(it) } ?: "…"} – ${offer.end?.let { DateText.day(it) } ?: "…"}")
    KV(Lang.t("الباقة", "Plan"), when (offer.plan) {
        "single" -> Lang.t("محل واحد", "Single shop"); "multi" -> Lang.t("فروع متعددة", "Multiple branches"); else -> Lang.t("أي باقة", "Any plan") })
    KV(Lang.t("الدفع", "Billing"), when (offer.billing) {
        "monthly" -> Lang.t("شهري", "Monthly"); "yearly" -> Lang.t("سنوي", "Yearly"); else -> Lang.t("أي", "Any") })
}
