/*
 * Puts one dashboard card in a full-size RCard and passes the index and every status figure
 * unchanged to SystemStatusCardContent.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.talvelor.shop.ui.RCard

@Composable
internal fun SystemStatusCard(
    index: Int,
    today: List<StatusOrder>,
    hourBars: List<Bar>,
    days: List<Bar>,
    app: Int,
    web: Int,
    none: Int,
    top: List<Map.Entry<Int, Int>>,
) {
    RCard(
        Modifier.fillMaxSize(),
    ) {
        SystemStatusCardContent(index, today, hourBars, days, app, web, none, top)
    }
}
