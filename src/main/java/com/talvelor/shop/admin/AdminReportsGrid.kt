/*
 * Renders two report cards from expense and paid-invoice lists: one totals expenses per category,
 * the other totals sales per shop and keeps the six largest. A width-derived column count lets the
 * cards sit side by side or stack.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.KV
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.RCard
import kotlin.math.max

// The two expense/sales breakdown panels, side by side when there's room.
@Composable
fun AdminReportsGrid(exps: List<RExpense>, paid: List<RInvoice>) {
    BoxWithConstraints {
        // One column per full 320dp of width, never fewer than one: e.g. 700dp gives 2 columns,
        // 300dp gives 0 clamped to 1.
        val cols = max(1, (maxWidth / 320.dp).toInt())
        // Items 0 and 1 are only panel selectors for the branch below.
        Grid(items = listOf(0, 1), columns = cols, gap = 14.dp) { panel ->
            RCard(Modifier.fillMaxSize()) {
                if (panel == 0) {
                    Text(Lang.t("المصروفات حسب الفئة", "Expenses by category"),
                        style = brand(TS.Headline, heavy))
                    // Sums amount per category; duplicate categories merge into one row.
                    val byCat = exps.groupBy { it.category }.mapValues { it.value.sumOf { e -> e.amount } }
                    if (byCat.isEmpty()) Text(Lang.t("ما فيه مصروفات في هذه الفترة.", "No expenses in this period."),
                        color = Brand.sub)
                    byCat.entries.sortedByDescending { it.value }.forEach { (c, v) ->
                        KV(AdminText.category(c), Money.sar(v))
                    }
                } else {
                    Text(Lang.t("أعلى المحلات دخلاً", "Top shops by sales"),
                        style = brand(TS.Headline, heavy))
                    val byShop = paid.groupBy { it.shopName }.mapValues { it.value.sumOf { iv -> iv.amount } }
                    if (byShop.isEmpty()) Text(Lang.t("ما فيه مبيعات في هذه الفترة.", "No sales in this period."),
                        color = Brand.sub)
                    // Sorted by total descending, then cut to six, so smaller shops are dropped.
                    byShop.entries.sortedByDescending { it.value }.take(6).forEach { (s, v) ->
                        KV(s, Money.sar(v))
                    }
                }
            }
        }
    }
}
