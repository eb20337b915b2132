package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.FoundPlace
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace

/**
 * Takes the city state as well because picking a place may fill it; a non-empty city is kept.
 */
internal class MainPlaceSlot(private val mainPlace: MutableState<PickedPlace>, private val city: MutableState<String>) {
    @Composable fun Content() {
            // Fill the city from the picked place only when the user hasn't typed one
            LocationPicker(mainPlace.value, { mainPlace.value = it }, mapHeight = 220.dp) { f: FoundPlace ->
                if (city.value.isEmpty()) city.value = f.city
            }
        }
}
