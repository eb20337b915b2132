package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

/** Close action of the tablet order admin sheet. */
@Composable
internal fun TabletOrderAdminSheetCloseContent(onDismiss: () -> Unit) {
    // Lang.t takes the Arabic label first, then the English one.
    LinkButton(Lang.t("إغلاق", "Close")) { onDismiss() }
}
