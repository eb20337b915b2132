/*
 * Renders a single-line password text field bound to pw1, writing each edit straight back into
 * that state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
private fun SubscribePw1Field(pw1: MutableState<String>) {
    RText(pw1.value, { pw1.value = it }, keyboardType = KeyboardType.Password, singleLine = true)
}
