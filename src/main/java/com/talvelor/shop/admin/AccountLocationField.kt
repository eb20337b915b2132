/*
 * Shows a map location picker that keeps the chosen place in its own state, apart from the
 * account, and uses a found address to fill in account fields.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace

/** Map-pin location field — fills shop/phone/city from a found place. */
@Composable
fun AccountLocationField(where: MutableState<PickedPlace?>,
    st: MutableState<RAccount>) {
    // With shop "Corner Mart" and empty phone and city, only phone and city take the found values;
    // a field holding just spaces counts as filled.
    LocationPicker(place = where.value, mapHeight = 240.dp,
        onChange = { where.value = it },
        onFoundAddress = { f ->
            // Only fills fields that are empty.
            val a = st.value
            st.value = a.copy(
                shop = a.shop.ifEmpty { f.name },
                phone = a.phone.ifEmpty { f.phone },
                city = a.city.ifEmpty { f.city },
            )
        })
}
