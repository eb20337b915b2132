/*
 * Binds the discount amount string state to an RText input with a decimal keyboard, writing each
 * edit back unchanged.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
fun DiscountAmountField(amount: MutableState<String>) {
    RText(amount.value, { amount.value = it }, "0", keyboardType = KeyboardType.Decimal)
}
