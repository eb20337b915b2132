/*
 * Binds a caller-owned string state to a plain text field, and each edit writes straight back into
 * that state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

/** Text field for the invoice description. */
internal class DescriptionField(
    private val desc: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        RText(
            desc.value, { desc.value = it }
        )
    }
}
