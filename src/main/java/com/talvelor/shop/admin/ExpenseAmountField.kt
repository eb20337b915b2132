/*
 * Renders an amount input bound to caller-owned state; each edit is written straight back.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

import com.talvelor.shop.ui.RText

@Composable
private fun ExpenseAmountField(amount: MutableState<String>) {
    // Text stays an unparsed string; nothing here validates it.
    RText(amount.value, { amount.value = it }, placeholder = "0",
        keyboardType = KeyboardType.Decimal)
}
