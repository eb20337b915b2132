/*
 * Binds a text input to the caller's branch-name state, showing a bilingual example placeholder.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

@Composable
fun BranchNameField(name: MutableState<String>) {
    RText(
        value = name.value,
        onChange = { name.value = it },
        placeholder = Lang.t("مثال: فرع العليا", "e.g. Olaya branch")
    )
}
