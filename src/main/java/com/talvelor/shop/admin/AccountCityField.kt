/*
 * Binds the account city to a CityField.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.CityField

/** City picker field. */
@Composable
fun AccountCityField(st: MutableState<RAccount>) {
    val city = st.value.city
    // Assigning a new copy instead of changing the old one is what notifies composables that read
    // st.
    CityField(value = city, onValue = { st.value = st.value.copy(city = it) })
}
