/*
 * Shows a shared message state as a multi-line RText with maxLines 4 and writes each edit back
 * into that state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

class MessageFieldSlot(private val message: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RText(message.value, { message.value = it }, singleLine = false, maxLines = 4)
    }
}
