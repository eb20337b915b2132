/*
 * A slot composable that shows ShopPickerField for the shared shop id and stores each picked id
 * back into it.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

class ShopPickerSlot(private val shopId: MutableIntState) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ShopPickerField(shopId.intValue) { shopId.intValue = it }
    }
}
