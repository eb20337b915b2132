/*
 * Draws one square, tappable colour swatch for a colour picker. Tapping it reports its colour
 * through onChange and closes the picker by clearing the shared open flag.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.hex
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

@Composable
internal fun ColorSwatchContent(
    h: String,
    value: Color,
    onChange: (Color) -> Unit,
    open: MutableState<Boolean>
) {
    // If the hex string cannot be parsed, the swatch shows gray, and gray is also the colour sent
    // to onChange.
    val color = hexColor(h) ?: Color.Gray
    // Tap handling comes before clip, background and border in the modifier chain. The
    // selected-colour check compares hex strings ignoring case, so the same colour written in
    // upper or lower case still counts as selected.
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .pressable(scale = 0.94f) { onChange(color); open.value = false }
            .clip(rr(14.dp))
            .background(color)
            // The currently selected colour gets a thicker amber border.
            .border(
                if (h.equals(value.hex(), true)) 3.dp else 1.dp,
                if (h.equals(value.hex(), true)) Brand.amber else Brand.line,
                rr(14.dp)
            )
    )
}
