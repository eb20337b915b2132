/*
 * Binds an editable text field to a shared string state, so every edit writes straight back into
 * the note.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
internal fun ShopAdminDetailNoteText(note: MutableState<String>) {

    RText(value = note.value, onChange = { note.value = it })

}
