/*
 * Renders the action chips for one drop. Each chip appears only when the order and drop data allow
 * it. The location chip stores the drop in the shared placing state, while the Maps and phone
 * chips hand a built URL to openLink.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.TabletDrop
import com.talvelor.shop.screens.TabletOrder
import com.talvelor.shop.screens.openLink

// Per-drop delivery actions: pin a location, open it in Maps, call the
// receiver.
@Composable
fun DeliveryActions(order: TabletOrder, drop: TabletDrop, context: Context, placing: MutableState<TabletDrop?>) {
    // Delivered or cancelled orders lose the location chip, but the Maps and phone chips still
    // show.
    val finished = listOf("delivered", "cancelled").contains(order.status)
    if (!finished) {
        // Primary until a location exists.
        ChipButton(
            if (drop.hasLocation) Lang.t("تعديل الموقع", "Edit location")
            else Lang.t("حدّد الموقع", "Set location"),
            "mappin",
            if (drop.hasLocation) ChipStyle.Normal else ChipStyle.Primary,
        ) { placing.value = drop }
    }
    if (drop.hasLocation) ChipButton(Lang.t("افتح في الخرائط", "Open in Maps"), "map.fill") {
        openLink(context, "https://www.google.com/maps/search/?api=1&query=${drop.lat},${drop.lng}")
    }
    if (drop.phone.isNotEmpty()) {
        ChipButton(
            "${if (drop.receiver.isEmpty()) "" else "${drop.receiver} · "}${drop.phone}",
            "phone.fill",
        ) {
            // Whitespace is dropped, so a phone of "050 123 4567" dials "0501234567".
            openLink(context, "tel:${drop.phone.filterNot { it.isWhitespace() }}")
        }
    }
}
