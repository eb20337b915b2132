/*
 * Shows a link-style close button that calls the supplied onDismiss callback when tapped.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

@Composable
internal fun OfferCloseButton(onDismiss: () -> Unit) {
    LinkButton(Lang.t("إغلاق", "Close")) { onDismiss() }
}
