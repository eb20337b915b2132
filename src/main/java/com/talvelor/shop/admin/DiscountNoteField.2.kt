package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

/** Text field for the note explaining the discount. */
internal class DiscountNoteField(
    private val discountNote: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The placeholder is picked through Lang.t, but the note is stored exactly as typed.
        RText(
            discountNote.value, {
                discountNote.value = it
            },
            placeholder = Lang.t("مثال: عرض الافتتاح", "e.g. Opening offer")
        )
    }
}
