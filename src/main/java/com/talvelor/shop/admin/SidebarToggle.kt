/*
 * Shows the sidebar.leading symbol in amber as a pressable button that flips the shared
 * sidebarOpen state on each tap.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable

/** The `sidebar.leading` button: a tap toggles the sidebar. */
@Composable
internal fun SidebarToggle(sidebarOpen: MutableState<Boolean>) {
    // The caller owns the state, so anything else reading sidebarOpen sees each toggle.
    SF("sidebar.leading", color = Brand.amber, size = 24.dp,
        modifier = Modifier.pressable { sidebarOpen.value = !sidebarOpen.value }.padding(8.dp))
}
