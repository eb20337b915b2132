/*
 * Binds a number-keyboard text input to the shared free state and writes every edit back unparsed,
 * so callers must check the string themselves.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** Whole-number input bound to the offer form's "free" value. */
internal class OfferFormFreeField(private val free: MutableState<String>) {

    @Composable
    operator fun invoke() {
        val current = free.value
        // Kept by remember, so RText receives the same callback on each recomposition.
        val onValueChange = remember { { text: String -> free.value = text } }
        RText(current, onValueChange, "0", keyboardType = KeyboardType.Number)
    }
}
