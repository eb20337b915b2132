/*
 * Phone field for a place with a phone keyboard and left-to-right text; edits replace the state
 * with a copy.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

// جوال
@Composable
internal fun SalesPlacePhoneField(p: MutableState<SalesPlace>) {
  RText(
    value = p.value.phone,
    onChange = { p.value = p.value.copy(phone = it) },
    keyboardType = KeyboardType.Phone,
    ltr = true,
  )
}
