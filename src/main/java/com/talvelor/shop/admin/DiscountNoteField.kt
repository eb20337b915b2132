/*
 * Binds the discount note string state to an RText input, writing each edit back and passing
 * Lang.t's pick between an Arabic and an English example text.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

@Composable
fun DiscountNoteField(note: MutableState<String>) {
    RText(note.value, { note.value = it }, Lang.t("مثال: خصم خاص", "e.g. Special discount"))
}
