/*
 * Shows the profile's city in CityField, and each change assigns a copy of the profile with the
 * new city, leaving the other fields as they were.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.ShopProfile

internal class CityInput(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val city = p.value.city
        com.talvelor.shop.ui.CityField(city, { p.value = p.value.copy(city = it) })
    }
}
