/*
 * Sends a release request for a place and always shows the same toast, whatever the store replies.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

internal suspend fun releaseSalesPlace(
  store: SalesStore,
  place: SalesPlace,
  toast: ToastState,
) {
  store.placeRequest("release", place)
  toast.show(
    Lang.t("رجعت متاحة للفريق", "Back up for grabs"),
  )
}
