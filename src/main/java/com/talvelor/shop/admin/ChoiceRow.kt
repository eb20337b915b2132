/*
 * Shows two equal-width cards driven by one shared Boolean, so only the state decides which card
 * looks selected, and tapping a card writes that state.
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

@Composable
fun ChoiceRow(monthly: MutableState<Boolean>) {
    Row(horizontalArrangement=Arrangement.spacedBy(10.dp),verticalAlignment=Alignment.Top) {
        ChoiceCard(monthly.value,Lang.t("متاح","On"),Modifier.weight(1f)){ monthly.value=true }
        // Passes the negated value, so exactly one card is marked at a time; tapping this one
        // writes false.
        ChoiceCard(!monthly.value,Lang.t("مخفي","Off"),Modifier.weight(1f)){ monthly.value=false }
    }
}
