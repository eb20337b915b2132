/*
 * Binds caller-owned string state to a number-keyboard RText; each edit is written back into the
 * same state, unparsed.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable fun OfferMaxUsesField(maxUses: MutableState<String>) {
    RText(maxUses.value, { maxUses.value = it }, "0", keyboardType = KeyboardType.Number)
}
