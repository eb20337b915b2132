/*
 * Lets the user pick a place's status from big choices and writes the chosen key back into the
 * state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice

// الحالة
@Composable
internal fun SalesPlaceStatusChoices(p: MutableState<SalesPlace>) {
  // Each triple supplies the key, then Arabic and English labels.
  val statusChoices =
    SalesPlace.statuses.map { e ->
      Choice(e.first, Lang.t(e.second, e.third))
    }
  BigChoices(
    statusChoices,
    p.value.status,
    3,
  ) { p.value = p.value.copy(status = it) }
}
