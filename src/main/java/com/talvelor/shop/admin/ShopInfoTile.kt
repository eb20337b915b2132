/*
 * Destructures a label-value pair and passes both strings, in order, to InfoTile.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

private val ShopInfoTile: @Composable (Pair<String, String>) -> Unit = { (label, value) -> InfoTile(label, value) }
