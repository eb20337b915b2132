/*
 * Binds a decimal-keyboard text field to the my string, replacing the value on every edit.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
fun MyPriceField(my: MutableState<String>) {
    RText(my.value,{ my.value=it },"39",keyboardType = KeyboardType.Decimal)
}
