/*
 * Saves a new status for a place and toasts either the place name with the status text or a
 * failure message.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

internal suspend fun saveSalesPlaceStatus(
  toast: ToastState,
  store: SalesStore,
  place: SalesPlace,
  status: String,
) {
  val ok = store.setStatus(place, status)
  toast.show(
    if (ok) {
      Lang.t("تم: ", "Done: ") + place.name +
        " · " + SalesPlace.statusText(status)
    } else {
      Lang.t("ما قدرنا نحفظ", "Couldn’t save")
    },
  )
}
