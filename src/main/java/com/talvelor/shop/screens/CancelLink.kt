/*
 * Renders a localized Cancel link button that calls the given dismiss callback.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

@Composable
fun CancelLink(onDismiss: () -> Unit) = LinkButton(
    Lang.t("إلغاء", "Cancel"),
    onClick = onDismiss,
)
