/*
 * Shows the sales code field and holds the small accessors that read and write the code and busy
 * states, which applySalesCode also uses.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.RText

/** The code field — forced uppercase, monospace. */
@Composable
internal fun SalesCodeInput(code: MutableState<String>) {
    // Every edit is uppercased before it is stored, so a typed or pasted "jk7m2q" is kept and sent
    // as "JK7M2Q".
    RText(
        value = salesCode(code),
        onChange = { setSalesCode(code, it.uppercase()) },
        placeholder = "JK7M2Q",
        ltr = true,
        style = brand(TS.Body).copy(fontFamily = FontFamily.Monospace),
    )
}

internal fun salesCode(s: MutableState<String>) = s.value
internal fun setSalesCode(s: MutableState<String>, v: String) { s.value = v }
/**
 * applySalesCode sets this to true before its server calls and back to false when they end.
 */
internal fun setSalesCardBusy(s: MutableState<Boolean>, b: Boolean) { s.value = b }
