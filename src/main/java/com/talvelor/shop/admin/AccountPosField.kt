/*
 * Shows the POS options as a three-column choice grid and stores the picked value on the account.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.Lists

/** POS-system picker. */
@Composable
fun AccountPosField(st: MutableState<RAccount>) {
    // Labels use Arabic or English text depending on Lang.isArabic, and each choice's key v stays
    // the same in both.
    val opts = Lists.pos.map { Choice(it.v, if (Lang.isArabic) it.ar else it.en) }
    val pos = st.value.pos
    BigChoices(opts, selected = pos, columns = 3,
        onPick = { st.value = st.value.copy(pos = it) })
}
