/*
 * Shows accounts as cards in a grid sized by width; a card tap opens the shop, the second callback
 * sets nfcFor.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Nav

internal data class ShopsGrid(
    val list: List<RAccount>,
    val nav: Nav,
    val nfcFor: MutableState<RAccount?>,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // One column per full 354dp: 760dp gives 2; widths under 354dp truncate to 0, raised to 1.
        val columns = maxOf(1, (scope.maxWidth / 354.dp).toInt())
        Grid(list, columns, 14.dp) { account ->
            ShopCard(account, { openShop(nav, account) }) { nfcFor.value = account }
        }
    }
}
