/*
 * Cancel link for the tablets sheet that only calls onDismiss when tapped.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

@Composable
internal fun TabletsSheetCancelButton(onDismiss: () -> Unit) {
    LinkButton(Lang.t("إلغاء", "Cancel"), onClick = onDismiss)
}
