/*
 * Edits the account's shop name as plain text, writing each change back through a copied RAccount.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

/** Shop-name text field. */
@Composable
fun AccountShopField(st: MutableState<RAccount>) {
    val shop = st.value.shop
    RText(value = shop, onChange = { st.value = st.value.copy(shop = it) })
}
