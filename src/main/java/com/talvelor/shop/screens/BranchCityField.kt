/*
 * Binds a text input to the caller's city state, with no placeholder text.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun BranchCityField(city: MutableState<String>) {
    RText(
        value = city.value,
        onChange = { city.value = it }
    )
}
