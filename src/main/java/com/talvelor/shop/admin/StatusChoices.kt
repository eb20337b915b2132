/*
 * Shows two equal-width pills side by side that set a caller-owned string state to the literal
 * "due" or "paid". Each pill's first argument is true only when the state equals its own literal.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.screens.ChoicePill

/** Two pills to switch the invoice status between "due" and "paid". */
internal class StatusChoices(
    private val status: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // If the state holds any other string, both pills get false until one is tapped.
            ChoicePill(
                status.value == "due", null, AdminText.invoice("due"),
                Modifier.weight(1f)
            ) { status.value = "due" }
            ChoicePill(
                status.value == "paid", null, AdminText.invoice("paid"),
                Modifier.weight(1f)
            ) { status.value = "paid" }
        }
    }
}
