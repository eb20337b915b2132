/*
 * Binds a decimal-keyboard text field to the mm string, replacing the value on every edit.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
fun MmPriceField(mm: MutableState<String>) {
    RText(mm.value,{ mm.value=it },"49",keyboardType = KeyboardType.Decimal)
}
