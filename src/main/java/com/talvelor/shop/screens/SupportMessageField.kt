/*
 * Support message input: shows messageState's text and replaces it with each new value RText
 * reports.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
fun SupportMessageField(messageState: MutableState<String>) {
    RText(messageState.value, { messageState.value = it }, singleLine = false, minLines = 4)
}
