/*
 * Shows the NFC stand as an order choice through OrderOption, with Arabic and English text passed
 * to Lang.t; a click does nothing itself and only forwards to the caller's onNfc.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.talvelor.shop.core.Lang

/**
 * Order an NFC stand. Free, one per branch.
 */
@Composable
internal fun NfcStandOption(
    m: Modifier,
    onNfc: () -> Unit,
) {
    OrderOption(
        icon = "wave.3.right",
        title = Lang.t("ستاند NFC", "NFC stand"),
        body = Lang.t(
            "مجاناً، واحد لكل فرع. العميل يقرّب جواله منه بدل ما يمسح الرمز.",
            "Free, one per branch. Customers tap their phone on it instead of scanning.",
        ),
        cta = Lang.t("اطلب ستاند NFC", "Order NFC stands"),
        m = m,
        onClick = onNfc,
    )
}
