/*
 * Binds a caller-owned city string to CityField, which shows its value and writes each edit back.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.CityField

internal class CitySlot(private val city: MutableState<String>) {
    @Composable fun Content() {
            CityField(city.value) { city.value = it }
        }
}
