/*
 * Binds a number-keyboard text input to the shared dmonths state; the keyboard type only picks the
 * keyboard, so any typed text is stored as-is.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** Whole-number input bound to the offer form's "dmonths" value. */
internal class OfferFormDmonthsField(private val dmonths: MutableState<String>) {

    @Composable
    operator fun invoke() {
        // Reading the state here makes each edit recompose this input.
        val current = dmonths.value
        val onValueChange = remember { { text: String -> dmonths.value = text } }
        RText(current, onValueChange, "0", keyboardType = KeyboardType.Number)
    }
}
