/*
 * Shows three equal-width cards for picking a plan filter and keeps the chosen key in the caller's
 * String state. Each card is marked when the state equals its own key. Tapping a card stores that
 * key, so the owner of the state sees the choice at once.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ChoiceCard

internal class PlanChoiceRowContent(
    private val planState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            listOf(
                "any" to Lang.t("أي باقة", "Any"),
                "single" to Lang.t("محل واحد", "Single shop"),
                "multi" to Lang.t("فروع متعددة", "Multiple branches"),
            ).forEach { (k, label) ->
                val on = planState.value == k
                ChoiceCard(
                    on,
                    label,
                    Modifier.weight(1f).fillMaxHeight(),
                ) { planState.value = k }
            }
        }
    }
}
