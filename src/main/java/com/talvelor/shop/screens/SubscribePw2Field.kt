/*
 * Renders a single-line password text field bound to pw2, writing each edit straight back into
 * that state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

@Composable
private fun SubscribePw2Field(pw2: MutableState<String>) {
    RText(pw2.value, { pw2.value = it }, keyboardType = KeyboardType.Password, singleLine = true)
}
