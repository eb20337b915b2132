package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.NotifyPicker

/** A details-card slot holding the notification picker bound to [notify]. */
class MyDetailsCardNotifyContent(
        private val notify: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The picker shows the current value and writes each choice straight back into the shared
        // state.
        NotifyPicker(notify.value) { notify.value = it }
    }
}
