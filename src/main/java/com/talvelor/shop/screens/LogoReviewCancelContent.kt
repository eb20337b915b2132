/*
 * Shows the logo review's cancel link, which only calls onDismiss.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

@Composable
internal fun LogoReviewCancelContent(onDismiss: () -> Unit) {
    LinkButton(Lang.t("إلغاء", "Cancel"), onClick = { onDismiss() })
}
