/*
 * Shows the city state in CityField and writes each edit back into that same state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.ui.CityField

@Composable
private fun CityEntry(city: MutableState<String>) {
    CityField(city.value, { city.value = it })
}
