/*
 * Renders the overview page's subscription card from the fields of `ShopAccount`. Each fact is
 * shown as one `KV` label/value row, followed by a status row with a pill and then an invoices
 * button. Every text is chosen through `Lang.t` from its Arabic and English variants. Rows for
 * optional dates appear only when those dates are present, and the caller's `go` callback handles
 * navigation.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.SoftButton

// Subscription box of the overview page: plan, billing, devices, dates and account status.
// `box` draws the titled card that holds the content.
@Composable
internal fun OverviewSubscriptionBox(
    account: ShopAccount,
    store: ShopStore,
    go: (AppSection) -> Unit,
    m: Modifier,
    box: @Composable (title: String, icon: String, modifier: Modifier, content: @Composable ColumnScope.() -> Unit) -> Unit,
) {
    box(Lang.t("اشتراكك", "Your subscription"),
        "creditcard.fill", m) {
        // A plan of "multi" shows the branch count, so branches 3 reads "Multiple branches · 3";
        // any other plan string is shown as a single shop.
        KV(Lang.t("الباقة", "Plan"), if (account.plan == "multi")
               Lang.t("فروع متعددة · ${account.branches}",
                      "Multiple branches · ${account.branches}")
           else Lang.t("محل واحد", "Single shop"))
        // Any billing value other than "yearly" is displayed as Monthly.
        KV(Lang.t("الدفع", "Billing"), if (account.billing == "yearly")
               Lang.t("سنوي", "Yearly") else Lang.t("شهري", "Monthly"))
        // Tablets is compared as the string "2"; any other value, such as "1" or an empty string,
        // is shown as one device.
        KV(Lang.t("الأجهزة", "Devices"), if (account.tablets == "2")
               Lang.t("جهازين", "2 devices")
           else Lang.t("جهاز واحد", "1 device"))
        // When `paidUntil` is null, the whole row is omitted rather than shown empty.
        account.paidUntil?.let { paid ->
            KV(Lang.t("مدفوع حتى", "Paid until"), DateText.day(paid))
        }
        // The trial end appears only while the status is "trial" and a date is set, so a trial
        // without an end date shows no row.
        if (account.status == "trial" && account.trialEnd != null) {
            KV(Lang.t("نهاية التجربة", "Trial ends"), DateText.day(account.trialEnd))
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f on the label takes all free width, pushing the status pill to the row's
            // far end.
            Text(
                Lang.t("الحالة", "Status"),
                Modifier.weight(1f),
                color = Brand.sub,
                style = brand(TS.Subheadline),
            )
            AccountStatusPill(account.status)
        }
        // This spacer takes the remaining height, keeping the invoices button at the card's
        // bottom; for non-managers the space is simply left empty.
        Spacer(Modifier.weight(1f))
        // Only managers get the invoices shortcut.
        if (store.isManager) {
            SoftButton(Lang.t("الفواتير", "Invoices")) { go(AppSection.Invoices) }
        }
    }
}
