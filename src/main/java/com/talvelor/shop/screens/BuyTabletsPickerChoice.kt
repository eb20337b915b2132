/*
 * Renders one option of the tablet purchase picker as a card. The card shows as selected when the
 * option's first value equals per, and a click passes that value to onChange.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.talvelor.shop.ui.ChoiceCard

// يركّب بطاقة خيار واحدة في منتقي شراء الأقراص.
internal class BuyTabletsPickerChoice(
    private val per: Int,
    private val onChange: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(choice: Triple<Int, String, String>) {
        // The first value of choice is the option value, the second is the title and the third is
        // the subtitle.
        ChoiceCard(
            selected = per == choice.first,
            title = choice.second,
            modifier = Modifier.fillMaxHeight(),
            subtitle = choice.third,
            onClick = remember(onChange, choice) { { onChange(choice.first) } },
        )
    }
}
