package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

/** Notes field of the new tablet order form. */
@Composable
internal fun NotesFieldContent(notes: MutableState<String>) {
    // Each edit writes straight into notes; at least two lines shown.
    RText(notes.value, { notes.value = it }, minLines = 2)
}
