/*
 * Binds a multi-line text field, at least two lines high, to the reason state, so each edit is
 * written straight into that state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvelor.shop.ui.RText

// يدير حقل سبب إلغاء طلب الأقراص.
internal class CancelTabletsReasonField(
    private val reason: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        RText(
            value = reason.value,
            onChange = remember { { value: String -> reason.value = value } },
            singleLine = false,
            minLines = 2,
        )
    }
}
