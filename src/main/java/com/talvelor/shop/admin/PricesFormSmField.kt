/*
 * Binds a decimal-keyboard text input to the shared sm state and passes "59" as the third RText
 * argument, where the offer fields pass "0".
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** Decimal input bound to the prices form's "sm" value. */
internal class PricesFormSmField(private val sm: MutableState<String>) {

    @Composable
    operator fun invoke() {
        val current = sm.value
        // Kept by remember, so the callback instance survives recompositions.
        val onValueChange = remember { { text: String -> sm.value = text } }
        RText(current, onValueChange, "59", keyboardType = KeyboardType.Decimal)
    }
}
