/*
 * Draws admin status tiles as composable lambdas kept on an object, so callers can pass them as
 * values. kpiTile reads all of its content from a list of strings by position: index 0 is the
 * label, 1 the value, 2 the note and 3 the mode. It works out one live flag at the start, and
 * every colour choice below branches on that flag. Neither lambda keeps state between calls.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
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
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.ui.AutoSizeText
import com.talvelor.shop.ui.rr

object SystemStatusTiles {
    /**
     * Keeps the scroll position across recompositions through rememberScrollState, spaces children
     * 8dp apart and centres them vertically.
     */
    internal val lambda_1: @Composable (Check) -> Unit = @Composable { check: Check ->
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
        }
    }

    /**
     * Metric tile: label row, value and an optional note. `p[3] == "live"`
     * switches the tile to the navy fill with an amber value and a green dot.
     */
    internal val kpiTile: @Composable (List<String>) -> Unit = @Composable { p: List<String> ->
        val live = p[3] == "live"
        // The list needs at least four entries, because p[3] is read first and a shorter list
        // throws IndexOutOfBoundsException. Clip comes before background, so the fill is cut to
        // the 18dp corners, and padding comes last, so content sits inside the border. In live
        // mode the border matches the fill.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .heightIn(min = 120.dp)
                .clip(rr(18.dp))
                .background(if (live) Brand.navy else Brand.card)
                .border(
                    1.dp,
                    if (live) Brand.navy else Brand.line,
                    rr(18.dp)
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only live tiles get the dot, so a live label shifts right by 8dp plus 6dp of
                // spacing.
                if (live) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(LiveGreen),
                    )
                }
                Text(
                    p[0],
                    color = if (live) Color.White.copy(alpha = .75f) else Brand.sub,
                    style = brand(TS.Caption, FontWeight.SemiBold),
                )
            }
            AutoSizeText(
                text = p[1],
                style = brandSize(34.sp, FontWeight.Black),
                color = if (live) Brand.amber else Brand.ink,
            )
            // An empty p[2] drops the note entirely, so no extra 6dp gap is added below the value.
            if (p[2].isNotEmpty()) Text(
                p[2],
                color = if (live) Color.White.copy(alpha = .65f) else Brand.sub,
                style = brand(
                    TS.Caption2
                ),
            )
        }
    }
}
