/*
 * Shows a primary "Add sales person" chip. Tapping it sets the caller's adding state to true, and
 * the holder of that state reacts to it.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang

/** زر «إضافة مندوب». */
@Composable
internal fun SalesTeamAddButton(adding: MutableState<Boolean>) {
    ChipButton(
        Lang.t("إضافة مندوب", "Add sales person"),
        icon = "plus", style = ChipStyle.Primary, onClick = { adding.value = true },
    )
}
