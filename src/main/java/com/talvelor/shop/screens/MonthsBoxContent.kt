/*
 * Renders the payment-term choices for a tablet order as a grid of cards, one per month count in
 * opts, each showing its label and price. The card whose value equals order.payMonths is drawn
 * active, and tapping a card hands its value to setMonths along with the scope, store, orders and
 * error state.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.ChoiceCard
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Money
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max
import kotlin.math.min

@Composable
internal fun BoxWithConstraintsScope.MonthsBoxContent(
    opts: List<Int>,
    order: TabletOrder,
    scope: CoroutineScope,
    store: ShopStore,
    mainId: Int,
    orders: TabletOrders,
    error: MutableState<String>,
) {
    // One column per 130dp of width, at least one and no more than there are options
    val columns = max(1, min(opts.size, (maxWidth / 130.dp).toInt()))
    // Each cell receives one option n; 0 stands for paying the whole total at once, any other
    // value for that many monthly payments.
    Grid(opts, columns, 8.dp) { n ->
        val active = order.payMonths == n
        // The Arabic month word takes a different form when n is above 10.
        val ar = if (n == 0) "دفعة وحدة" else "$n ${if (n > 10) "شهر" else "أشهر"}"
        val en = if (n == 0) "Pay in full" else "$n months"
        val name = Lang.t(ar, en)
        val price = if (n == 0) {
            Money.sar(order.total)
        } else {
            // The monthly share is rounded to two decimals, so a total of 1000 over 3 months shows
            // 333.33 per month.
            val each = Math.round(order.total / n * 100) / 100.0
            Money.sar(each) + Lang.t(" / شهر", " / month")
        }
        ChoiceCard(active, name, Modifier.fillMaxHeight(), price) {
            setMonths(scope, store, orders, mainId, error, order, n)
        }
    }
}
