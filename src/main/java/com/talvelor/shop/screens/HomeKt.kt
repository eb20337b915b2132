/*
 * Builds three top-level shop screens from ShopStore state. TabsHome shows the selected section's
 * content in its own navigation host, provided with a PageBar through LocalPageBar, above a bottom
 * bar whose buttons report taps through the select callback. CashierPage stacks a top bar, an
 * offline banner and the cashier view. Its buttons either change ShopStore directly or push pages
 * onto the LocalNav navigator. DisplayOnly overlays a gear button on the display view and opens a
 * settings sheet from a remembered flag.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.TalvelorMiniLoader
import com.talvelor.shop.ui.TopBar
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.topBarPadding

// The tabs home screen shows the selected section in a nav host above a bottom bar of
// section buttons; LocalPageBar carries the page bar that the screen provides.
val LocalPageBar: ProvidableCompositionLocal<PageBar> = staticCompositionLocalOf { PageBar() }

/**
 * The caller owns the selection; this composable only shows it and forwards taps through select,
 * so the highlight moves only after the caller passes a new selection back.
 */
@Composable
fun TabsHome(selection: AppSection, select: (AppSection) -> Unit) {
    // Tabs keep this fixed order and drop any section missing from ShopStore.sections. For
    // example, if sections holds Overview and Branding, the bar shows Overview, Branding and More;
    // if none match, only More is left.
    val tabs = listOf(AppSection.Overview, AppSection.Reports, AppSection.Branding).filter { it in ShopStore.sections }
    // Any section that is not a tab is shown under, and highlights, the More item.
    val current = if (selection in tabs) selection else AppSection.Settings
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            // Keying on selection rather than current discards the NavHost and its pushed pages
            // whenever the selection changes, so each section opens on its root page; two non-tab
            // sections that both highlight More still get separate hosts.
            key(selection) {
                NavHost {
                    // The content sees a PageBar with an empty trailing slot; TabContent returns a
                    // composable that is invoked at once inside the provider, so it reads this
                    // value.
                    CompositionLocalProvider(LocalPageBar provides PageBar(
                        trailing = {}))
                    { TabContent(selection, select)() }
                }
            }
        }
        // Background comes before navBarsPadding so the card colour also fills the system
        // navigation inset, while height after the padding gives the buttons 60dp above that
        // inset.
        Row(Modifier.fillMaxWidth().background(Brand.card).navBarsPadding().height(60.dp), verticalAlignment = Alignment.CenterVertically) {
            (tabs.map { it to it.title() } + (AppSection.Settings to Lang.t("\u0627\u0644\u0645\u0632\u064a\u062f", "More"))).forEach { (sec, label) ->
                val sel = sec == current
                // Each item takes an equal share of the width; tapping More sends
                // AppSection.Settings to select, and tapping the current tab sends the same
                // section again.
                Column(Modifier.weight(1f).fillMaxHeight().pressable(scale = 0.94f) { select(sec) }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // More uses a fixed ellipsis icon instead of the Settings section's own icon.
                    val icon = if (sec == AppSection.Settings) "ellipsis.circle.fill" else sec.icon
                    SF(icon, if (sel) Brand.amber else Brand.sub, 24.dp)
                    Text(label, color = if (sel) Brand.amber else Brand.sub, style = brand(TS.Caption2, FontWeight.SemiBold))
                }
            }
        }
    }
}

// Cashier page: top bar with title and actions, the offline notice and the cashier view.
@Composable fun CashierPage() {
    val nav = LocalNav.current
    KeepScreenOn()
    Column(Modifier.fillMaxSize().background(Brand.page)) {
        // The title falls back to the localized Cashier label when the shop name is empty.
        TopBar(
            ShopStore.shopName()
                .ifEmpty { Lang.t("الكاشير", "Cashier") },
            start = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // admin inside a shop: a way to leave it
                    if (ShopStore.adminInShop) {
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
                        Modifier.pressable { ShopStore.choice = StartChoice.Dashboard }
                            .padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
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
                    // Chat and settings pages are pushed onto the navigator read from LocalNav at
                    // the top of the page.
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
            TalvelorMiniLoader()
            Spacer(Modifier.width(8.dp))
            Text(Lang.t("انقطع الاتصال. بنحاول نتصل مرة ثانية…", "Connection lost. Trying again…"),
                style = brand(TS.Footnote, FontWeight.SemiBold))
        }
        // Weight 1 gives the cashier view all the height left below the top bar and the optional
        // offline banner, and navBarsPadding keeps it clear of the system navigation bar.
        Box(Modifier.weight(1f).navBarsPadding()) { CashierView() }
    }
}

// Display-only screen with a gear button that opens the settings sheet
@Composable
fun DisplayOnly() {
    // The flag lives only in this composition, so it starts false each time DisplayOnly enters the
    // screen.
    var settingsOpen by remember { mutableStateOf(false) }
    KeepScreenOn()
    Box(Modifier.fillMaxSize().background(Brand.page)) {
        DisplayView()
        // Clip comes before background so the translucent fill is circular, and the inner 12dp
        // padding lies inside the pressable area, making the touch target larger than the 22dp
        // icon; topBarPadding plus 6dp places the button below the top inset.
        Box(modifier = Modifier
            .align(Alignment.TopEnd)
            .topBarPadding()
            .padding(top = 6.dp, end = 20.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(0.18f))
            .pressable { settingsOpen = true }
            .padding(12.dp)
        ) {
            SF("gearshape.fill", Color.White.copy(0.7f), 22.dp)
        }
    }
    // The sheet stays composed only while settingsOpen is true; its dismiss callback sets it back to
    // false to close it.
    if (settingsOpen) RSheet(null, { settingsOpen = false }) { SettingsOnly() }
}
