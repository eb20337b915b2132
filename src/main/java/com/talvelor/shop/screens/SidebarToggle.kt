/*
 * Shows an amber sidebar icon that flips the caller's sidebarOpen state on each press, so
 * composables reading it recompose.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable

@Suppress("FunctionName")
private class SidebarToggle(private val sidebarOpen: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Padding comes after pressable, so the pressed region includes the 8 dp around the 24 dp
        // icon.
        SF(
            name = "sidebar.leading",
            color = Brand.amber,
            size = 24.dp,
            modifier = Modifier.pressable { sidebarOpen.value = !sidebarOpen.value }.padding(8.dp),
        )
    }
}
