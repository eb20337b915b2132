/*
 * Binds a multi-line text field, at least two lines tall, directly to a caller-owned description
 * state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
internal fun DescField(
    desc: MutableState<String>,
) {
    RText(
        value = desc.value,
        onChange = { desc.value = it },
        singleLine = false,
        minLines = 2,
    )
}
