/*
 * Title input showing titleState and replacing it with each new value RText reports.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun SupportTitleField(titleState: MutableState<String>) {
    RText(titleState.value, { titleState.value = it })
}
