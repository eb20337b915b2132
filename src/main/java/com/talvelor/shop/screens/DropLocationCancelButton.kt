/*
 * Shows a localized Cancel link button for the delivery-location dialog, and its only action is
 * calling onDismiss.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

// يحوي زر الإلغاء داخل نافذة مكان التسليم.
internal class DropLocationCancelButton(
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        LinkButton(
            text = Lang.t("إلغاء", "Cancel"),
            onClick = remember(onDismiss) { { onDismiss() } },
        )
    }
}
