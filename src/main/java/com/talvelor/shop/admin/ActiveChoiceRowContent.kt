/*
 * Shows a two-card toggle bound to the caller's Boolean state. The first card is marked when the
 * state is true and the second when it is false. Tapping a card writes its value back, so the
 * state is the only record of the choice.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ChoiceCard

internal class ActiveChoiceRowContent(
    private val activeState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val on = activeState.value
            ChoiceCard(
                on,
                Lang.t("شغّال", "Live"),
                Modifier.weight(1f),
            ) { activeState.value = true }
            // The second card's mark is the negation of the same state, so exactly one card is
            // marked at a time.
            ChoiceCard(
                !activeState.value,
                Lang.t("موقوف", "Off"),
                Modifier.weight(1f),
            ) { activeState.value = false }
        }
    }
}
