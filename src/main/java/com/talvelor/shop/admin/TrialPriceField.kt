/*
 * Binds the trial string to a field using a Number keyboard, unlike the decimal price fields; no
 * validation here.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
fun TrialPriceField(trial: MutableState<String>) {
    RText(trial.value,{ trial.value=it },"7",keyboardType = KeyboardType.Number)
}
