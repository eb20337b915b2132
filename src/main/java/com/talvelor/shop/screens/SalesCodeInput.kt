package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

/** The code field — forced uppercase, monospace. */
@Composable
private fun SalesCodeInput(code: MutableState<String>) {
    RText(
        form = salesCode(code),
        onForm = { setSalesCode(code, it.uppercase()) },
        placeholder = "JK7M2Q",
        mono = true,
    )
}
