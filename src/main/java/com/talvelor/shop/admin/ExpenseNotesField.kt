/*
 * Notes input bound to caller-owned state; multi-line, with maxLines set to two.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.ui.RText

@Composable
private fun ExpenseNotesField(notes: MutableState<String>) {
    RText(notes.value, { notes.value = it },
        singleLine = false, maxLines = 2)
}
