package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.TalvelorMiniLoader
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.TopBar
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.pressable

// Cashier page: top bar with title and actions, the offline notice and the cashier view.
@Composable fun CashierPage() {
    val nav = LocalNav.current
    KeepScreenOn()
    Column(Modifier.fillMaxSize().background(Brand.page)) {
        // An empty shop name falls back to the translated "Cashier" title, so the bar never shows
        // a blank heading. Each Lang.t call takes the Arabic text first and the English second.
        TopBar(
            ShopStore.shopName()
                .ifEmpty { Lang.t("الكاشير", "Cashier") },
            start = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // admin inside a shop: a way to leave it
                    if (ShopStore.adminInShop) {
                        // Tapping this calls adminLeaveShop.
                        Row(Modifier.pressable { ShopStore.adminLeaveShop() }.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            SF("chevron.backward", Brand.amber, 22.dp)
                            Text(Lang.t("جَرس", "Jaras"),
                                color = Brand.amber,
                                style = brand(TS.Body, FontWeight.SemiBold))
                        }
                    }
                    // managers can open the dashboard
                    if (ShopStore.isManager) Row(
                        Modifier.pressable { ShopStore.setChoice(StartChoice.Dashboard) }
                            .padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Managers get this dashboard entry and non-managers get the chat button
                        // on the right, so isManager always picks exactly one of the two.
                        SF("square.grid.2x2.fill", Brand.amber, 20.dp)
                        Text(Lang.t("لوحة المحل", "Dashboard"),
                            color = Brand.amber, style = brand(TS.Body, FontWeight.SemiBold))
                    }
                }
            },
            actions = {
                HomeBell()
                // chat button, only for non-managers
                if (!ShopStore.isManager) {
                    SF("bubble.left.and.bubble.right.fill", Brand.amber, 24.dp,
                        Modifier.pressable { nav.push { ProviderChatPage() } }.padding(8.dp))
                }
                SF("gearshape.fill", Brand.amber, 24.dp,
                    Modifier.pressable { nav.push { SettingsPage() } }.padding(8.dp))
            }
        )
        // offline notice
        if (!ShopStore.online) Row(
            Modifier.fillMaxWidth().background(Brand.tint).padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This row sits in the column above the cashier view, so it pushes that view down
            // rather than overlaying it.
            TalvelorMiniLoader()
            Spacer(Modifier.width(8.dp))
            Text(Lang.t("انقطع الاتصال. بنحاول نتصل مرة ثانية…", "Connection lost. Trying again…"),
                style = brand(TS.Footnote, FontWeight.SemiBold))
        }
        // The weight gives the cashier view whatever height the top bar and the offline notice
        // leave, so when the notice appears the view shrinks instead of being covered.
        Box(Modifier.weight(1f).navBarsPadding()) { CashierView() }
    }
}
