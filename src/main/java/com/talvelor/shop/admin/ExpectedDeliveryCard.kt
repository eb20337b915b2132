/*
 * Shows a heading, a date picker and a save button for an order's expected delivery date. The
 * picker only updates the caller-owned expected state. Nothing is sent until the button passes
 * that date, converted by Field.day, under the key x_expected to tabletOrderAdminSheetSet with
 * this order id and a success message.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.ToastState
import java.util.Date
import kotlinx.coroutines.CoroutineScope

// Sets the expected delivery date; saving it also tells the shop.
@Composable
fun ColumnScope.ExpectedDeliveryCard(
    scope: CoroutineScope,
    orderId: Int,
    orders: TabletOrders,
    expected: MutableState<Date?>,
    toast: ToastState,
) {
    Text(
        Lang.t("التوصيل المتوقع", "Expected delivery"),
        style = brand(TS.Headline, heavy),
    )
    DateField(Lang.t("موعد التوصيل", "Delivery date"), expected.value, {
        expected.value = it
    })
    PrimaryButton(Lang.t("حفظ الموعد وإبلاغ المحل", "Save date and tell the shop")) {
        // Reads expected.value when tapped, so the latest pick is what gets sent.
        tabletOrderAdminSheetSet(
            scope, orderId, toast, orders,
            mapOf("x_expected" to Field.day(expected.value)),
            Lang.t("حفظنا الموعد وأبلغنا المحل", "Date saved, shop notified"),
        )
    }
}
