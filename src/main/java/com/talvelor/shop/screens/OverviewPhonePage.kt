/*
 * Renders an overview card for the customer's phone page, showing a phone-sized preview built from
 * a sample order in the "preparing" state plus the store's logo and promo image. Only managers get
 * a button, and it calls go with AppSection.Branding.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.SoftButton

/** "صفحة العميل على جواله" — preview + (managers) a "تعديل الهوية" shortcut. */
class OverviewPhonePage(private val store: ShopStore, private val go: (AppSection) -> Unit) {

    @Composable
    operator fun invoke(m: Modifier) = OverviewPageBox(
        Lang.t("صفحة العميل على جواله", "Customer’s phone page"), "iphone", m,
    ) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
            PhonePreview(store.profile.sampleOrder("preparing"), store.logo, store.promoImage, height = 135.dp)
        }
        if (store.isManager) {
            // remember keyed on go keeps one click lambda across recompositions and builds a new
            // one only when go changes.
            SoftButton(Lang.t("تعديل الهوية", "Edit branding"), onClick = remember(go) { { go(AppSection.Branding) } })
        }
    }
}
