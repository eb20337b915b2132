/*
 * Text field bound to a place's city; each edit replaces the whole state value with a copied
 * place.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

// المدينة/المنطقة
@Composable
internal fun SalesPlaceCityField(p: MutableState<SalesPlace>) {
  RText(
    value = p.value.city,
    onChange = { p.value = p.value.copy(city = it) },
  )
}
