/*
 * Shows a location picker and fills only still-empty proposal fields from the picked place.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace

@Composable
fun ProposalLocationField(whereState: MutableState<PickedPlace>, pState: MutableState<RProposal>) {
    LocationPicker(whereState.value, { whereState.value = it }, 240.dp) { f ->
        pState.value = pState.value.let { p ->
            p.copy(
                name = p.name.ifEmpty { f.name },
                area = p.area.ifEmpty {
                    // Takes the second comma-separated address part, so "1 Main St, Riverside, X"
                    // gives "Riverside"; with no comma or a blank part, it falls back to the city.
                    f.address.split(",").drop(1).firstOrNull()?.trim()?.ifEmpty { f.city } ?: f.city
                },
                city = p.city.ifEmpty { f.city },
                phone = p.phone.ifEmpty { f.phone },
            )
        }
    }
}
