/*
 * Draws one Check as a rounded status card, with an invoke operator so callers can write
 * SystemStatusRowContent(check). The check's level picks one accent colour, which is reused for
 * the dot, the tag pill and any non-neutral border. That keeps all three in step from a single
 * value.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.rr

/**
 * Card for a single [Check]: a dot coloured by its level, followed by the title, detail and tag.
 * Level 0 keeps the neutral border, higher levels use the accent colour for it.
 */
object SystemStatusRowContent {
    @Composable
    operator fun invoke(c: Check) {
        // Only levels 1 and 2 are special; every other value, including negatives or 3, falls to
        // green. Level 3 therefore shows green but still gets the accent border, because the
        // border test checks only for 0.
        val accent = when (c.level) { 2 -> Brand.red; 1 -> Brand.amber; else -> Brand.green }
        // One shape instance is shared by clip and border, so the fill and the outline follow the
        // same corners.
        val shape = rr(18.dp)
        // Clipping comes before background so the card fill is rounded. Padding comes last so the
        // content sits inside the border. fillMaxSize makes the card take all the space its parent
        // offers.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clip(shape)
                .background(Brand.card)
                .border(1.dp, if (c.level == 0) Brand.line else accent, shape)
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With Top alignment, the 5dp top offset lowers the 12dp dot toward the title's first
            // line.
            Box(
                Modifier
                    .padding(top = 5.dp)
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(accent),
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(c.title, style = brand(TS.Headline, heavy))
                Text(c.detail, color = Brand.sub, style = brand(TS.Caption))
                // The tag pill tints its background with the accent at 14% alpha and draws its
                // text in the full accent.
                Text(
                    c.tag,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(accent.copy(alpha = 0.14f))
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = accent,
                    style = brand(TS.Caption, FontWeight.Bold),
                )
            }
        }
    }
}
