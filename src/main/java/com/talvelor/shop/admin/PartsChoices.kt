/*
 * Offers three fixed choices and writes the picked Int into parts, which also sets the highlighted
 * choice.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice

@Composable
fun PartsChoices(parts: MutableState<Int>) {
    // The stored values are 1, 2 and 3, not the labels.
    val choices=listOf(Choice(1,Lang.t("دفعة وحدة","1 payment")),Choice(2,Lang.t("دفعتين","2 payments")),Choice(3,Lang.t("3 دفعات","3 payments")))
    BigChoices(choices,parts.value,columns=3){ parts.value=it }
}
