/*
 * Renders a two-card choice of whether an offer is public, backed by one caller-owned Boolean
 * state.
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
internal fun PublicChoice(
    isPublic: MutableState<Boolean>,
) {
    // Both cards have weight 1f, so they split the row width equally, and Top alignment lines up
    // cards of different heights.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Selection comes from the one Boolean, so exactly one card is selected at any time.
        ChoiceCard(
            selected = !isPublic.value,
            title = Lang.t("لا، بالكود فقط", "No, code only"),
            modifier = Modifier.weight(1f),
            onClick = { isPublic.value = false },
        )
        ChoiceCard(
            selected = isPublic.value,
            title = Lang.t("نعم", "Yes"),
            modifier = Modifier.weight(1f),
            onClick = { isPublic.value = true },
        )
    }
}
