/*
 * Edits the caller-owned name state through RText, writing every change straight back into
 * name.value.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

internal class SubscribeNameField(private val name: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(name.value, { name.value = it })
    }
}
