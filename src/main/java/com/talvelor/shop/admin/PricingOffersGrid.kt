/*
 * Lays out the current offers in a grid whose column count follows the available width.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.talvelor.shop.ui.Grid

import kotlin.math.max

@Composable
fun BoxWithConstraintsScope.PricingOffersGrid(viewing: MutableState<TalvelorOffer?>) {
    val offers = OffersData.offers
    // Allows 340dp per column, with at least one column: 700dp wide gives 2 columns, and 300dp
    // gives 1.
    Grid(offers, max(1, (maxWidth / 340.dp).toInt()), 12.dp) {
        PricingOfferItem(viewing)(it)
    }
}
