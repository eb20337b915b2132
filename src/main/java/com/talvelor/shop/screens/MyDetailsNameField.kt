/*
 * Binds the name input to the caller's name state, leaving RText's other settings at their
 * defaults.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

internal class MyDetailsNameField(private val name: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(value = name.value, onChange = { name.value = it })
    }
}
