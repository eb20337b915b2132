/*
 * Sends a claim request for a place, shows a toast chosen by the store's reply, and on success
 * switches the shared filter to "mine".
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

internal suspend fun claimSalesPlace(
  store: SalesStore,
  place: SalesPlace,
  toast: ToastState,
  filter: MutableState<String>,
) {
  val result = store.placeRequest("claim", place)
  // Replies other than "ok" or "taken" get the generic failure text.
  val (textAr, textEn) =
    when (result) {
      "ok" -> "حجزتها ✓ عندك ٧ أيام تزورها" to
        "Claimed ✓ You have 7 days to visit"
      "taken" -> "سبقك أحد وحجزها" to
        "Someone already claimed it"
      else -> "ما قدرنا نحجزها" to "Couldn’t claim it"
    }
  toast.show(Lang.t(textAr, textEn))
  if (result == "ok") filter.value = "mine"
}
