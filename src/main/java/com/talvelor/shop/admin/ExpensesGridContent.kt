/*
 * Lays out expenses as a grid of rounded, pressable cards, each showing the expense name, its
 * category and day, and the formatted amount. Tapping a card writes that expense into the caller's
 * editing state, which is how the grid hands a selection back for editing.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

@Composable
private fun ExpensesGrid(
    list: List<RExpense>,
    editing: MutableState<RExpense?>,
) {
    BoxWithConstraints {
        // One column per 360dp of available width, at least one.
        val columns = maxOf(1, (maxWidth / 360.dp).toInt())
        Grid(list, columns, 12.dp) { e ->
            val onClick = remember(e) { { editing.value = e } }
            Row(
                Modifier.fillMaxWidth()
                    .pressable(scale = 0.98f, onClick = onClick)
                    .clip(rr(16.dp))
                    .background(Brand.card)
                    .border(1.dp, Brand.line, rr(16.dp))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted column takes the leftover width, so the amount sits at the row's
                // end.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(e.name, style = TS.Headline.brand())
                    Text(
                        "${AdminText.category(e.category)} · ${DateText.day(e.date)}",
                        color = Brand.sub,
                        style = TS.Caption.brand(),
                    )
                }
                Text(Money.sar(e.amount), style = TS.Headline.brand(FontWeight.Black))
            }
        }
    }
}
