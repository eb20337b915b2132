/*
 * Draws the settings section for the start choice and the account actions, both reading role flags
 * from ShopStore. SettingsPageSectionContent is a ColumnScope slot whose pills and link write
 * store.choice or call store.adminLeaveShop. SettingsPageAccountContent lists the privacy, rating,
 * sign-out and delete rows. Apart from privacy, which pushes a page onto nav, those rows only set
 * MutableState flags owned by the caller, and nothing here clears them. deleting is read here both
 * to block a second delete confirmation and to show a small loader.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.TalvelorMiniLoader

/** The start-choice section — a row of pills, and the ask-each-time link. */
class SettingsPageSectionContent(
        private val store: ShopStore,
        private val inShop: Boolean,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The Row and the link are emitted into the column the slot is called from, one after the
     * other.
     */
    @Composable
    override fun invoke(self: ColumnScope) {

    Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
    ) {
        // This pill counts as selected whenever the screen is not inside a shop. If the admin is
        // currently in a shop, a tap leaves it instead of setting the choice.
        if (store.isTalvelorAdmin) {
            ChoicePill(
                    selected = !inShop,
                    icon = "building.2.fill",
                    label = Lang.t("إدارة جَرس", "Jaras admin"),
                    modifier = Modifier.weight(1f)
            ) {
                if (store.adminInShop) store.adminLeaveShop() else store.choice = StartChoice.Admin
            }
        }
        // Manager pills appear only inside a shop. Every pill has weight 1f, so an admin who is
        // also a manager in a shop gets three equal pills sharing the width left after the two
        // 10dp gaps.
        if (inShop && store.isManager) {
            ChoicePill(
                    selected = store.choice == StartChoice.Dashboard,
                    icon = "square.grid.2x2.fill",
                    label = Lang.t("لوحة المحل", "Dashboard"),
                    modifier = Modifier.weight(1f)
            ) { store.choice = StartChoice.Dashboard }
            ChoicePill(
                    selected = store.choice == StartChoice.Cashier,
                    icon = "bell.and.waves.left.and.right.fill",
                    label = Lang.t("الكاشير", "Cashier"),
                    modifier = Modifier.weight(1f)
            ) { store.choice = StartChoice.Cashier }
        }
    }
    // Setting choice to null drops the remembered start screen. Admins never get this link.
    if (!store.isTalvelorAdmin) {
        LinkButton(Lang.t("اسألني كل ما أفتح التطبيق", "Ask me each time I open the app")) {
            store.choice = null
        }
    }
}
}

/** The privacy, rating, sign-out and account-deletion rows. */
@Composable
internal fun ColumnScope.SettingsPageAccountContent(
    inShop: Boolean,
    store: ShopStore,
    nav: Nav,
    rateOpen: MutableState<Boolean>,
    confirmOut: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(horizontal = 0.dp)
            .offset(x = 0.dp)
    ) {
        // Privacy is the only row here that navigates itself, by pushing the page onto nav.
        MenuRow(
            icon = "hand.raised.fill",
            title = Lang.t("سياسة الخصوصية", "Privacy policy"),
            onClick = { nav.push { PrivacyPolicyPage() } }
        )
        // Rating is hidden whenever store.isTalvelorAdmin is set.
        if (!store.isTalvelorAdmin) {
            MenuRow(
                icon = "star.fill",
                title = Lang.t("قيّم تطبيق جَرس", "Rate the Jaras app"),
                onClick = { rateOpen.value = true }
            )
        }
        // Sign-out only raises confirmOut, and no sign-out call happens here.
        MenuRow(
            icon = "rectangle.portrait.and.arrow.right",
            title = Lang.t("تسجيل الخروج", "Sign out"),
            tint = Brand.line,
            onClick = { confirmOut.value = true }
        )
        // The delete row shows only when inShop is true and store.adminInShop is false.
        if (inShop && !store.adminInShop) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the row all the width left over, pushing the loader to the end.
                Box(Modifier.weight(1f)) {
                    val deleteTitle =
                        Lang.t("حذف الحساب", "Delete account")
                    val deleteTint =
                        Brand.red.copy(alpha = 0.25f)
                    MenuRow(
                        icon = "trash.fill",
                        title = deleteTitle,
                        tint = deleteTint,
                        onClick = {
                            // no new confirmation while a deletion is running
                            if (!deleting.value) confirmDelete.value = true
                        }
                    )
                }
                // The same deleting flag that blocks the click above shows this loader.
                if (deleting.value) {
                    TalvelorMiniLoader(Brand.red)
                }
            }
        }
    }
    // This uses the same condition as the delete row, so the caption appears exactly when that row
    // does. Managers see the shop-wide wording, and everyone else sees the login-only wording.
    if (inShop && !store.adminInShop) {
        Text(
            text = if (store.isManager) Lang.t(
                "حذف الحساب يحذف حساب المحل وكل بياناته خلال ٧ أيام.",
                "Deleting removes the shop account and all its data within 7 days."
            )
            else Lang.t(
                "حذف الحساب يحذف دخولك أنت فقط خلال ٧ أيام.",
                "Deleting removes only your login within 7 days."
            ),
            color = Brand.sub,
            style = TS.Caption.brand()
        )
    }
}
