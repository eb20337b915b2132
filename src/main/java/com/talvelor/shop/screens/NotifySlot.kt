/*
 * Binds a caller-owned notify string to NotifyPicker, which shows the current value and writes
 * each choice back.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.NotifyPicker

internal class NotifySlot(private val notify: MutableState<String>) {
    @Composable fun Content() {
            NotifyPicker(notify.value) { notify.value = it }
        }
}
