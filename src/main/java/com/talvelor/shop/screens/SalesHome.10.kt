package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.rr

// GuideStep composable of the sales home screen: a card with a numbered badge,
// a headline, a body line and an extra slot below them.

@Composable
private fun GuideStep(n: Int, title: String, text: String, extra: @Composable ColumnScope.() -> Unit) {
    RCard {
        // Top alignment keeps the badge level with the headline.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Clip comes before background so the amber fill takes the rounded 14.dp corners;
            // swapping them paints a square.
            Box(
                Modifier.size(48.dp).clip(rr(14.dp)).background(Brand.amber),
                contentAlignment = Alignment.Center,
            ) {
                Text("$n", style = brandSize(22.sp, FontWeight.Black), color = Brand.amberInk)
            }
            // Weight gives the text column only the width left after the 48.dp badge and 14.dp
            // gap, so long text wraps.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, style = brand(TS.Headline, heavy))
                Text(text, style = brand(TS.Body))
                // Extra content shares this column's 8.dp spacing.
                extra()
            }
        }
    }
}
