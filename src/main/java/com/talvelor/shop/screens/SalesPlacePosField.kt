/*
 * Text field for a place's pos value; each edit stores a copy with only pos changed.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

// نظام الكاشير
@Composable
internal fun SalesPlacePosField(p: MutableState<SalesPlace>) {
  RText(
    value = p.value.pos,
    onChange = { p.value = p.value.copy(pos = it) },
  )
}
