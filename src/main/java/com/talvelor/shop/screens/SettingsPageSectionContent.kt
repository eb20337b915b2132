package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.ui.LinkButton

/** The start-choice section — a row of pills, and the ask-each-time link. */
class SettingsPageSectionContent(
        private val store: ShopStore,
        private val inShop: Boolean,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(self: ColumnScope) {

    // Each pill takes weight 1f, so the shown pills share the row width equally.
    Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
    ) {
        // Admins get a pill that reads selected whenever they are outside a shop.
        if (store.isTalvelorAdmin()) {
            ChoicePill(
                    selected = !inShop,
                    icon = "building.2.fill",
                    text = Lang.t("إدارة جَرس", "Jaras admin"),
                    modifier = Modifier.weight(1f)
            ) {
                // Inside a shop this leaves it; outside, it sets the start choice to Admin.
                if (store.adminInShop) store.adminLeaveShop() else store.choice = StartChoice.Admin
            }
        }
        // Dashboard and Cashier pills appear only for managers while inside a shop.
        if (inShop && store.isManager()) {
            ChoicePill(
                    selected = store.choice == StartChoice.Dashboard,
                    icon = "square.grid.2x2.fill",
                    text = Lang.t("لوحة المحل", "Dashboard"),
                    modifier = Modifier.weight(1f)
            ) { store.choice = StartChoice.Dashboard }
            ChoicePill(
                    selected = store.choice == StartChoice.Cashier,
                    icon = "bell.and.waves.left.and.right.fill",
                    text = Lang.t("الكاشير", "Cashier"),
                    modifier = Modifier.weight(1f)
            ) { store.choice = StartChoice.Cashier }
        }
    }
    // Only non-admins get this link; setting the choice to null clears the start choice.
    if (!store.isTalvelorAdmin()) {
        LinkButton(Lang.t("اسألني كل ما أفتح التطبيق", "Ask me each time I open the app")) {
            store.choice = null
        }
    }
}
}
