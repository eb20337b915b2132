/*
 * Binds RText to the caller-owned notes state as a multi-line field at least two lines tall, with
 * a bilingual hint from Lang.t and every edit written back.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

internal class SubscribeNotesField(private val notes: MutableState<String>) {

    @Composable
    operator fun invoke() {
        RText(
            notes.value, { notes.value = it },
            Lang.t(
                "أوقات العمل، أوقات الزحمة، أو أسئلتك",
                "Opening hours, busiest times, or questions"
            ),
            singleLine = false, minLines = 2,
        )
    }
}
