/*
 * A (Color) -> Unit callback that stores each colour it receives into c2.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class Color2Setter(private val c2: MutableState<Color>) : (Color) -> Unit {
    override fun invoke(c: Color) {
        c2.value = c
    }
}
