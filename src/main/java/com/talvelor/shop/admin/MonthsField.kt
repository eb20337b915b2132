/*
 * Binds a multiline text field to the months string, storing text unparsed, exactly as typed.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun MonthsField(months: MutableState<String>) {
    RText(months.value,{ months.value=it },"3,6,12",singleLine=false)
}
