/*
 * Wraps a MutableState<Color> as a plain (Color) -> Unit callback that overwrites its value.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class Color1Setter(private val c1: MutableState<Color>) : (Color) -> Unit {
    override fun invoke(c: Color) {
        c1.value = c
    }
}
