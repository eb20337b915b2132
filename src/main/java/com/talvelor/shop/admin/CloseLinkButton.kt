/*
 * Renders a localized close link that just invokes the caller's dismiss callback.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

@Composable
fun CloseLinkButton(onDismiss: () -> Unit) {
    LinkButton(Lang.t("إغلاق", "Close"), onClick = onDismiss)
}
