/*
 * Edits an order's internal notes. The text lives in the caller-owned notes state through
 * NotesField, and the save button sends its current value under the key x_notes to
 * tabletOrderAdminSheetSet with this order id.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CoroutineScope

// Internal notes (x_notes), saved with the button below.
@Composable
fun ColumnScope.NotesSection(scope: CoroutineScope, orderId: Int, orders: TabletOrders, notes: MutableState<String>, toast: ToastState) {
    Text(Lang.t("ملاحظات أوربت (داخلية)", "Orbit notes (internal)"), style = brand(TS.Headline, heavy))
    RField(Lang.t("ملاحظات", "Notes")) { NotesField(notes) }
    SoftButton(Lang.t("حفظ الملاحظات", "Save notes")) {
        // Sends notes.value as it stands when the button is tapped, along with a short success
        // message.
        tabletOrderAdminSheetSet(
            scope, orderId, toast, orders,
            mapOf("x_notes" to notes.value),
            Lang.t("تم الحفظ", "Saved"),
        )
    }
}
