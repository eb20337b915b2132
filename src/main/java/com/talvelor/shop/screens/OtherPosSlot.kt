/*
 * Binds a caller-owned posOther string to an RText input, passing only the value and its change
 * callback.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

internal class OtherPosSlot(private val posOther: MutableState<String>) {
    @Composable fun Content() {
            RText(posOther.value, { posOther.value = it })
        }
}
