/*
 * Draws the settings controls inside a column. Each group is a row of ChoicePill buttons or a
 * ToggleRow. The selected state of each control is read from Lang, Appearance or the ShopStore,
 * and its click handler writes back through their setters. Which groups appear depends on the
 * inShop flag and the store's role flags.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Appearance
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand

@Composable
/** The app-wide settings: language, cashier languages (in a shop), start screen
 *  (managers and admins only) and appearance. */
fun ColumnScope.SettingsSectionContent(inShop: Boolean, s: ShopStore) {
    Text(Lang.t("لغة التطبيق", "App language"), style = brand(TS.Subheadline, FontWeight.SemiBold), color = Brand.sub)
    // Each pill gets Modifier.weight(1f), so the row's width is split equally among its pills.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Both pills read Lang.isArabic, so exactly one of them is selected at any time. Neither
        // pill passes an icon.
        ChoicePill(Lang.isArabic, null, "العربية", Modifier.weight(1f)) { Lang.set(true) }
        ChoicePill(!Lang.isArabic, null, "English", Modifier.weight(1f)) { Lang.set(false) }
    }
    // The both-languages toggle only appears inside a shop. Elsewhere it is hidden, but
    // Lang.bothOnCashier is left unchanged.
    if (inShop) {
        ToggleRow(
            Lang.t("الكاشير بلغتين", "Cashier in both languages"),
            Lang.bothOnCashier,
            caption = Lang.t("شاشة الكاشير وشاشة العميل تعرض العربي والإنجليزي مع بعض على هذا الجهاز.", "The cashier and customer screens show Arabic and English together on this device.")
        ) { Lang.setBoth(it) }
    }
    // Users who are neither a manager nor an admin never see the start-screen choice.
    if (s.isManager || s.isTalvelorAdmin) {
        Text(Lang.t("يفتح أول شي", "Opens first"), style = brand(TS.Subheadline, FontWeight.SemiBold), color = Brand.sub)
        // An admin who is also a manager gets the admin list, because isTalvelorAdmin is checked
        // first. Only "ask" appears in both lists.
        val options = if (s.isTalvelorAdmin)
            listOf(Triple("ask",   "questionmark.circle", Lang.t("اسألني", "Ask me")),
                   Triple("admin", "building.2.fill",    Lang.t("إدارة جَرس", "Jaras admin")),
                   Triple("demo",  "bell.fill",          Lang.t("كاشير تجريبي", "Demo cashier")))
        else
            listOf(Triple("ask",       "questionmark.circle",     Lang.t("اسألني", "Ask me")),
                   Triple("cashier",   "bell.fill",               Lang.t("الكاشير", "Cashier")),
                   Triple("dashboard", "square.grid.2x2.fill",    Lang.t("لوحة المحل", "Dashboard")))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            for (o in options)
                // Selection compares s.startDefault with each option's key. If the stored key is
                // missing from the shown list, for example "cashier" for an admin, no pill is
                // selected.
                ChoicePill(s.startDefault == o.first, o.second, o.third, Modifier.weight(1f)) {
                    // Only the key, the first element of the Triple, is saved. The icon and label
                    // are used for display only.
                    s.saveStartDefault(o.first)
                }
        }
    }

    // Appearance: system, light or dark.
    Text(Lang.t("المظهر", "Appearance"), style = brand(TS.Subheadline, FontWeight.SemiBold), color = Brand.sub)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The mode is matched against three exact strings, so any other value leaves all three
        // pills unselected.
        ChoicePill(Appearance.mode == "system", "circle.lefthalf.filled", Lang.t("تلقائي", "System"), Modifier.weight(1f)) { Appearance.set("system") }
        ChoicePill(Appearance.mode == "light", "sun.max.fill", Lang.t("فاتح", "Light"), Modifier.weight(1f)) { Appearance.set("light") }
        ChoicePill(Appearance.mode == "dark", "moon.fill", Lang.t("داكن", "Dark"), Modifier.weight(1f)) { Appearance.set("dark") }
    }
}
