/*
 * Holds toast text as Compose state, so when show replaces it, composables that read it recompose.
 */
package com.talvelor.shop.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ToastState {
    var text by mutableStateOf("")
    fun show(t: String) { text = t }
}
