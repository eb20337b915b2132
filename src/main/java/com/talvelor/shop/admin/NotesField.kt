package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

// Text field for the internal notes.
@Composable
fun NotesField(notes: MutableState<String>) {
    // Each keystroke overwrites notes.value directly; nothing is saved here.
    RText(notes.value, { notes.value = it }, singleLine = false, minLines = 2)
}
