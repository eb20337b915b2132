/*
 * Shows a localized Back link button for the tablet cancel dialog, and its only action is calling
 * onDismiss.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

// يحوي زر رجوع نافذة إلغاء طلب الأقراص.
internal class CancelTabletsBackButton(
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        LinkButton(
            text = Lang.t("رجوع", "Back"),
            onClick = remember(onDismiss) { { onDismiss() } },
        )
    }
}
