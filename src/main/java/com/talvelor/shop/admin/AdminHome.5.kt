package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/**
 * Each tile is (label, value, symbol) in that order.
 */
@Composable
fun StatGrid(tiles: List<Triple<String, String, String>>) {
    BoxWithConstraints {
        // One column per 172dp of available width, at least one.
        val cols = maxOf(1, ((maxWidth / 172.dp)).toInt())
        // At 400dp wide, 400 / 172 truncates to 2 columns; below 172dp the minimum still gives 1.
        // The symbol is never drawn and only picks the value's color, with unknown symbols falling
        // back to textPrimary.
        Grid(tiles, cols) { (label, value, symbol) ->
            val accent = when (symbol) {
                "taka", "bell.badge" -> Brand.amberInk
                "checkmark.circle" -> Brand.green
                "shippingbox" -> Brand.blue
                else -> Brand.textPrimary
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(cardShape)
                    .background(Brand.surface)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // Label and value are capped at two lines each.
                Text(label, color = Brand.textSecondary, fontSize = 10.6.sp, maxLines = 2)
                Text(value, color = accent, fontSize = 17.8.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            }
        }
    }
}

@Composable
fun ChipButton(
    title: String,
    icon: String? = null,
    style: ChipStyle = ChipStyle.Normal,
    onClick: () -> Unit,
) {
    // Any style other than Primary or Danger gets the page background and ink text.
    val bg = when (style) {
        ChipStyle.Primary -> Brand.amber
        ChipStyle.Danger -> Brand.red.copy(alpha = 0.12f)
        else -> Brand.page
    }
    val fg = when (style) {
        ChipStyle.Primary -> Brand.amberInk
        ChipStyle.Danger -> Brand.red
        else -> Brand.ink
    }
    // Only Normal shows a visible outline. Clipping before background keeps the fill inside the
    // rounded corners.
    Row(
        Modifier
            .heightIn(min = 38.dp)
            .pressable(scale = 0.96f, onClick = onClick)
            .clip(rr(10.dp))
            .background(bg)
            .border(1.dp, if (style == ChipStyle.Normal) Brand.line else Color.Transparent, rr(10.dp))
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon, only the title is shown.
        if (icon != null) SF(icon, fg, 16.dp)
        Text(title, color = fg, style = brand(TS.Subheadline, FontWeight.Bold))
    }
}

@Composable
fun FlowButtons(content: @Composable () -> Unit) {
    // Children wrap onto new rows, with 8dp gaps both across and between rows.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}
