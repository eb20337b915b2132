/*
 * Draws one selectable option as a rounded row made of an optional symbol and a centred label,
 * highlighted when selected. Callers such as the language row in SettingsOnly place several side
 * by side and decide which one is selected.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/** A selectable pill: amber frame and tint when [selected]; [icon] is an optional symbol. */
@Composable
fun ChoicePill(selected: Boolean, icon: String?, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so weights and widths apply before the 44.dp minimum
    // height and the press handling. Selected pills get the tint, a 2.dp amber border and bold
    // text; the others get the card colour, a 1.dp line border and semibold text.
    Row(
        modifier.heightIn(min = 44.dp).pressable(scale = 0.97f, onClick = onClick)
            .background(if (selected) Brand.tint else Brand.card, rr(12.dp))
            .border(if (selected) 2.dp else 1.dp, if (selected) Brand.amber else Brand.line, rr(12.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without an icon, the row holds only the centred label.
        if (icon != null) SF(icon, if (selected) Brand.amber else Brand.sub, 16.dp)
        Text(label, color = Brand.ink, textAlign = TextAlign.Center,
            style = brand(TS.Subheadline, if (selected) FontWeight.Bold else FontWeight.SemiBold))
    }
}
