/*
 * Like the count fields but with a Decimal keyboard, so tpct can take fractional input; edits
 * write back unparsed.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable fun OfferTpctField(tpct: MutableState<String>) {
    RText(tpct.value, { tpct.value = it }, "0", keyboardType = KeyboardType.Decimal)
}
