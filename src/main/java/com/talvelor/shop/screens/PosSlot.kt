/*
 * Shows Lists.pos as a three-column BigChoices grid and stores the picked entry's v in the
 * caller-owned pos state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.Lists

internal class PosSlot(private val pos: MutableState<String>) {
    @Composable fun Content() {
            // Only the label switches between ar and en, so the stored value stays the same in
            // either language.
            BigChoices(Lists.pos.map { Choice(it.v, if (Lang.isArabic) it.ar else it.en) },
                pos.value, columns = 3) { pos.value = it }
        }
}
