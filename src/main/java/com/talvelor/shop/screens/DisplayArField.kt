/*
 * Edits displayAR of the shared profile through RText without the third argument that the address
 * and review fields pass. Each change replaces p.value with a copy differing only in displayAR.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.ShopProfile

internal class DisplayArField(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val displayAR = p.value.displayAR
        com.talvelor.shop.ui.RText(displayAR, { p.value = p.value.copy(displayAR = it) })
    }
}
