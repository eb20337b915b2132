/*
 * Wraps a caller-owned string state in a decimal-keyboard text field, and each edit writes
 * straight back into that state for the caller to read.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** Decimal text field for the invoice amount. */
internal class AmountField(
    private val amount: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The state keeps the raw typed text, and nothing here parses or validates it as a number.
        RText(
            amount.value, { amount.value = it },
            placeholder = "0", keyboardType = KeyboardType.Decimal
        )
    }
}
