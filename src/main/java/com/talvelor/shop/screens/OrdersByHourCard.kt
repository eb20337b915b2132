/*
 * Draws a titled card with a bar chart of order counts per hour. The chart uses only the second
 * value of each pair, and bars appear in perHour's own order.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.RCard

@Suppress("FunctionName")
private class OrdersByHourCard(private val perHour: List<Pair<Int, Int>>) {
    @Composable
    operator fun invoke(m: Modifier) {
        RCard(m) {
            Text(Lang.t("\u0627\u0644\u0637\u0644\u0628\u0627\u062a \u062d\u0633\u0628 \u0627\u0644\u0633\u0627\u0639\u0629", "Orders by hour"), style = brand(TS.Headline, heavy))
            // Axis labels stay at hours 0, 6, 12, 18 and 23 whatever perHour holds.
            BarChart(
                values = perHour.map { it.second },
                labels = listOf(0,6,12,18,23).map { it to hourLabel(it) },
                color = Brand.navy.copy(alpha = .85f),
                modifier = Modifier.fillMaxWidth().height(220.dp)
            )
        }
    }
}
