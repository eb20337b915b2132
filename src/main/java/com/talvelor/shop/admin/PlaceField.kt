/*
 * Shows an RText for the place, with a two-language hint, and writes each edit straight back into
 * the place state.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

/** Text field for the place. */
@Composable
internal fun PlaceField(place: MutableState<String>) {
    val text = place.value
    val onValueChange: (String) -> Unit = remember { { it: String -> place.value = it } }
    RText(
        text, onValueChange, Lang.t("مثلاً: مقهى في الخبر، أو مكالمة", "e.g. a café in Al Khobar, or a call")
    )
}
