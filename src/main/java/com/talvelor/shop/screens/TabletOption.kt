/*
 * Shows tablets as an order choice through OrderOption, with a click forwarded to the caller's
 * onTablets.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.OfferText

/** Order tablets, each sold with a tablet stand. */
@Composable
internal fun TabletOption(
    m: Modifier,
    onTablets: () -> Unit,
) {
    // The body text embeds TabletPrice.EACH formatted by OfferText.num, so a price change shows
    // here without editing either language string.
    OrderOption(
        icon = "ipad.landscape",
        title = Lang.t("تابلت", "Tablet"),
        body = Lang.t(
            "${OfferText.num(TabletPrice.EACH)} ريال مع ستاند التابلت، يوصلك جاهز. وستاند NFC واحد مجاني لكل فرع.",
            "${OfferText.num(TabletPrice.EACH)} SAR with a tablet stand, delivered ready to use. One free NFC stand per branch.",
        ),
        cta = Lang.t("اطلب تابلت", "Order tablets"),
        m = m,
        onClick = onTablets,
    )
}
