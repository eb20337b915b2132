package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

/** Cancel button for the form's top bar. */
@Composable
internal fun CancelButton(onDismiss: () -> Unit) {
    // Tapping only calls onDismiss; closing the form is left to the caller.
    LinkButton(Lang.t("إلغاء", "Cancel"), onClick = { onDismiss() })
}
