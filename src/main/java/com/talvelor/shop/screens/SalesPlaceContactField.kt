/*
 * Text field for a place's contact person; each keystroke writes back a copy with only contact
 * changed.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

// شخص التواصل
@Composable
internal fun SalesPlaceContactField(p: MutableState<SalesPlace>) {
  RText(
    value = p.value.contact,
    onChange = { p.value = p.value.copy(contact = it) },
  )
}
