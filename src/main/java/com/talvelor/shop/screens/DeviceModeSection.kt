/*
 * Shows a settings step where a pair of cards picks one-device or two-device mode, and a second
 * pair picks this device's role only in two-device mode. Which card is highlighted comes from
 * store.effectiveMode and store.role each time the UI is redrawn. Each tap saves through
 * store.saveMode and/or store.saveRole, then calls settingsPageSaved with the shared toast. Both
 * rows use the same layout, so cards side by side get equal widths and equal heights.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.ChoiceCard
import com.talvelor.shop.ui.ToastState

// Counter layout (one device or two) and, when two, which role this device plays.
@Composable
internal fun ColumnScope.DeviceModeSection(store: ShopStore, toast: ToastState) {
    Text(
        Lang.t("كم جهاز عندك عند الكاونتر؟", "How many devices at your counter?"),
        color = Brand.sub, style = brand(TS.Subheadline, FontWeight.SemiBold),
    )
    // The row is measured at IntrinsicSize.Min height and each card fills that height, so both
    // cards match the taller one when their subtitles wrap to different line counts.
    Row(
        Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        ChoiceCard(
            selected = store.effectiveMode == "one",
            title = Lang.t("جهاز واحد", "One device"),
            modifier = Modifier.weight(1f).fillMaxHeight(),
            subtitle = Lang.t(
                "يطلع رمز QR على نفس الشاشة.",
                "The QR code shows on this screen.",
            ),
        ) {
            // Choosing one device also saves the role as "cashier", so a role saved as "display"
            // earlier is replaced.
            store.saveMode("one"); store.saveRole("cashier"); settingsPageSaved(toast)
        }
        ChoiceCard(
            selected = store.effectiveMode == "two",
            title = Lang.t("جهازين", "Two devices"),
            modifier = Modifier.weight(1f).fillMaxHeight(),
            subtitle = Lang.t(
                "جهاز للكاشير وجهاز للعميل.",
                "One for the cashier, one for customers.",
            ),
        ) {
            store.saveMode("two")
            // Switching to two devices keeps any role already saved; only an empty role is given
            // the "cashier" default.
            if (store.role.isEmpty()) store.saveRole("cashier")
            settingsPageSaved(toast)
        }
    }

    if (store.effectiveMode == "two") {
        Text(
            Lang.t("وش دور هذا الجهاز؟", "What is this device for?"),
            color = Brand.sub, style = brand(TS.Subheadline, FontWeight.SemiBold),
        )
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This card is selected for any role other than "display", including an empty one. The
            // two role cards use opposite conditions, so exactly one of them is always
            // highlighted.
            ChoiceCard(
                selected = store.role != "display",
                title = Lang.t("الكاشير والمطبخ", "Cashier and kitchen"),
                modifier = Modifier.weight(1f).fillMaxHeight(),
                subtitle = Lang.t(
                    "يدخل الطلبات ويضغط جاهز.",
                    "Enters orders and taps Ready.",
                ),
            ) { store.saveRole("cashier"); settingsPageSaved(toast) }
            ChoiceCard(
                selected = store.role == "display",
                title = Lang.t("شاشة العميل", "Customer screen"),
                modifier = Modifier.weight(1f).fillMaxHeight(),
                subtitle = Lang.t(
                    "يعرض رمز QR والطلبات الجاهزة.",
                    "Shows the QR code and ready orders.",
                ),
            ) { store.saveRole("display"); settingsPageSaved(toast) }
        }
    }
}
