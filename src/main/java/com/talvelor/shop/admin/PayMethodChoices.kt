/*
 * Renders the known payment methods as a two-column big-choice picker bound to a shared method
 * state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice

internal class PayMethodChoices(private val method: MutableState<String>) {
    @Composable
    operator fun invoke() {
        val choices = AdminText.methods.map { Choice(it, AdminText.method(it)) }
        val picked = method.value
        // Remembered so the same lambda instance is passed on each recomposition.
        val pick = remember { { v: String -> method.value = v } }
        BigChoices(choices, picked, columns = 2, onPick = pick)
    }
}
