/*
 * Draws a rounded 16dp bar over a half-transparent background, with navy and amber segments whose
 * widths are proportional to the app and web counts and an uncoloured segment for none.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand

@Composable
internal fun SystemStatusBar(
    app: Int,
    web: Int,
    none: Int,
    today: List<StatusOrder>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(16.dp)
            .clip(CircleShape)
            .background(Brand.sub.copy(alpha = .5f)),
        verticalAlignment = Alignment.Top,
    ) {
        // Row weights must be positive, so a zero count skips its segment rather than passing
        // weight 0; e.g. app 3, web 1, none 0 gives navy three quarters and amber one quarter.
        if (app > 0) {
            Box(
                Modifier
                    .fillMaxHeight()
                    .weight(app.toFloat())
                    .background(Brand.navy),
            )
        }
        if (web > 0) {
            Box(
                Modifier
                    .fillMaxHeight()
                    .weight(web.toFloat())
                    .background(Brand.amber),
            )
        }
        // Empty segment keeps the bar filled when there are no orders yet
        if (none > 0 || today.isEmpty()) {
            // maxOf keeps the weight at least 1 when none is 0 but today is empty, so counts of 0,
            // 0, 0 with no orders still give one full-width background segment.
            Box(
                Modifier
                    .fillMaxHeight()
                    .weight(maxOf(none, 1).toFloat()),
            )
        }
    }
}
