/*
 * Renders an overview card for the customer screen, showing a preview built from the store's
 * profile, shop name, logo and promo image. Managers also get a button that routes to
 * AppSection.Branding, the same target as the phone page's shortcut.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.SoftButton

/** "شاشة العميل" — the CustomerScreen preview + (managers) a "تعديل شاشة العميل" shortcut. */
class OverviewScreenPage(private val store: ShopStore, private val go: (AppSection) -> Unit) {

    @Composable
    operator fun invoke(m: Modifier) = OverviewPageBox(
        Lang.t("شاشة العميل", "Customer screen"), "rectangle.on.rectangle", m,
    ) {
        // Equal-weight spacers split the leftover space, centring the preview and pushing the
        // button to the end.
        Spacer(Modifier.weight(1f))
        CustomerScreenPreview(store.profile, store.shopName(), store.logo, store.promoImage)
        Spacer(Modifier.weight(1f))
        if (store.isManager) {
            SoftButton(Lang.t("تعديل شاشة العميل", "Edit customer screen"), onClick = remember(go) { { go(AppSection.Branding) } })
        }
    }
}
