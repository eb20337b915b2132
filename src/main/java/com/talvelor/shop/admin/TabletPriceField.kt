/*
 * Binds a decimal-keyboard text field to the tablet string; edits are stored as raw text, never
 * validated here.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
fun TabletPriceField(tablet: MutableState<String>) {
    RText(tablet.value,{ tablet.value=it },"500",keyboardType = KeyboardType.Decimal)
}
