/*
 * Binds perAcc string state to a number-keyboard RText, passing "1" where the other numeric fields
 * pass "0".
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable fun OfferPerAccField(perAcc: MutableState<String>) {
    RText(perAcc.value, { perAcc.value = it }, "1", keyboardType = KeyboardType.Number)
}
