/*
 * Draws one keypad key as a pressable, rounded card and edits the code string in the caller-owned
 * typed state when the key is pressed. The label k drives both what the press does and what the
 * face shows: "back" gets a delete icon, "clear" gets a localized word, and any other label is
 * shown as text and appended.
 */
package com.talvelor.shop.screens

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/**
 * One keypad key. Digits type in (up to 8); back erases the last digit; clear wipes the
 * whole code.
 */
class CashierKeyContent(
    private val keyH: Dp,
    private val view: View,
    private val typed: MutableState<String>,
) {
    @Composable
    operator fun invoke(k: String) {
        Box(
            Modifier.fillMaxWidth().height(keyH).pressable(scale = 0.94f) {
                // The tap haptic fires on every press, even when nothing changes, such as back on
                // an empty code or a digit at the cap.
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                // The length is checked before appending: with "1234567" typed, pressing "9" gives
                // "12345679", and any further digit is ignored.
                when (k) {
                    "clear" -> typed.value = ""
                    "back" -> if (typed.value.isNotEmpty()) typed.value = typed.value.dropLast(1)
                    else -> if (typed.value.length < 8) typed.value += k
                }
            }
                .clip(rr(14.dp))
                .background(Brand.card)
                .border(1.dp, Brand.line, rr(14.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The face mirrors the press branches, so a new special label must be added to both
            // when blocks or it is drawn and typed as a digit.
            when (k) {
                "back" -> SF("delete.left", Brand.ink, size = 26.dp)
                "clear" -> Text(Lang.c("مسح", "Clear"),
                    style = brand(TS.Headline, heavy), textAlign = TextAlign.Center)
                else -> Text(
                    k,
                    // Capped at 26 sp and at 45% of the key height, so a digit never outgrows its key.
                    style = brandSize(minOf(26f, keyH.value * 0.45f).sp, heavy)
                )
            }
        }
    }
}
