/*
 * Shows a multi-line text field, at least two lines tall, bound to the shared text state, with an
 * example hint given to Lang.t in Arabic and English.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

@Composable
fun UrgentSupportSheetExample(text: MutableState<String>) {
    // Each edit writes into the caller's state, which the send functions read when they run.
    RText(
        text.value,
        { text.value = it },
        Lang.t("مثال: الكاشير ما يفتح من الصبح", "e.g. The cashier won’t open since this morning"),
        singleLine = false,
        minLines = 2,
    )
}
