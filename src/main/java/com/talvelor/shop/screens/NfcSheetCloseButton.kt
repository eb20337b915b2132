package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

/** Close button of the NFC order sheet. */
@Composable
internal fun NfcSheetCloseButton(onDismiss: () -> Unit) {
    // Only dismisses the sheet; no order is sent from here.
    LinkButton(Lang.t("إغلاق", "Close"), onClick = onDismiss)
}
