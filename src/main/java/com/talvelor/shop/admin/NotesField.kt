package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

/** Text field for the invoice notes, at least two lines high. */
internal class NotesField(
    private val notes: MutableState<String>,
) {
    /**
     * Line breaks typed into the notes are kept, since the field is not single-line.
     */
    @Composable
    operator fun invoke() {
        RText(
            notes.value, { notes.value = it },
            singleLine = false, minLines = 2
        )
    }
}
