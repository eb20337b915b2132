/*
 * Renders the overview page's cashier card, with a hint that depends on whether the shop runs on
 * one device or two. The hint is re-read from `store.effectiveMode` on each composition.
 * Navigation is left to the caller's `go` callback.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.PrimaryButton

// Cashier box of the overview page: device-mode hint and the button that opens the cashier.
// `box` draws the titled card that holds the content.
@Composable
internal fun OverviewCashierBox(
    store: ShopStore,
    account: ShopAccount,
    go: (AppSection) -> Unit,
    m: Modifier,
    box: @Composable (title: String, icon: String, modifier: Modifier, content: @Composable ColumnScope.() -> Unit) -> Unit,
) {
    box(Lang.t("شاشة الكاشير", "Cashier screen"),
        "bell.and.waves.left.and.right.fill", m) {
        // This spacer and the one below both have weight 1f, so they split the leftover column
        // height equally and centre the mark and hint between the title and the button.
        Spacer(Modifier.weight(1f))
        BellMark(84.dp)
        // Only the exact string "two" selects the two-device text; any other mode value falls
        // through to the one-device text.
        Text(
            if (store.effectiveMode == "two")
                Lang.t("جهازين: كاشير وشاشة عميل",
                       "Two devices: cashier and customer screen")
            else
                Lang.t("جهاز واحد: الكاشير يلف الجهاز للعميل",
                       "One device: the cashier turns it to the customer"),
            color = Brand.sub,
            textAlign = TextAlign.Center,
            style = brand(TS.Subheadline),
        )
        Spacer(Modifier.weight(1f))
        // A locked account still shows the button but disables it, so `go` is never called.
        PrimaryButton(Lang.t("افتح الكاشير", "Open cashier"), enabled = !account.locked) { go(AppSection.Cashier) }
    }
}
