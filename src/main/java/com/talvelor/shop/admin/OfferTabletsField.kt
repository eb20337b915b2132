/*
 * Binds tablets state to a number-keyboard RText; text is stored as typed, so numeric conversion
 * is left to callers.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable fun OfferTabletsField(tablets: MutableState<String>) {
    RText(tablets.value, { tablets.value = it }, "0", keyboardType = KeyboardType.Number)
}
