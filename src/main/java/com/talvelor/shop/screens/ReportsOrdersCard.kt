/*
 * Draws a card charting daily order counts as amber bars at a fixed 220 dp height, one bar per
 * perDay entry in list order. Date labels come from the same list but only for selected indices,
 * and step must be nonzero because a modulo by zero throws.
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
import java.text.SimpleDateFormat
import java.util.Date

class ReportsOrdersCard(
    private val perDay: List<Pair<Date, Int>>,
    private val step: Int,
    private val shortFmt: SimpleDateFormat,
) {
    @Composable
    operator fun invoke(m: Modifier) = RCard(m) {
        Text(Lang.t("الطلبات كل يوم", "Orders per day"), style = brand(TS.Headline, heavy))
        // Example: 10 days with step 3 label indices 0, 3, 6 and 9, each paired with its index.
        BarChart(
            values = perDay.map { it.second },
            // label only every step-th day
            labels = perDay.indices.filter { it % step == 0 }.map { it to shortFmt.format(perDay[it].first) },
            color = Brand.amber,
            modifier = Modifier.fillMaxWidth().height(220.dp),
        )
    }
}
