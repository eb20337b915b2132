/*
 * Binds a decimal-keyboard text input to the shared sy state and passes "49" as the third RText
 * argument; typed text is stored unparsed.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** Decimal input bound to the prices form's "sy" value. */
internal class PricesFormSyField(private val sy: MutableState<String>) {

    @Composable
    operator fun invoke() {
        val current = sy.value
        // Each edit overwrites sy, and because sy is read above, the edit recomposes this input.
        val onValueChange = remember { { text: String -> sy.value = text } }
        RText(current, onValueChange, "49", keyboardType = KeyboardType.Decimal)
    }
}
