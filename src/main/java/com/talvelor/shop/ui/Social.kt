/*
 * Draws a round brand badge for a social link kind code. The fill is a gradient for "ig" and the
 * colour from SocialLinks.color for every other kind. The kind's drawable is tinted and centred
 * inside the badge. Kinds with no drawable, such as "web" or any unknown code, fall back to SF
 * with "globe".
 */
package com.talvelor.shop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.talvelor.shop.R

@Composable
fun SocialBadge(kind: String, size: Dp = 48.dp) {
    // Badges always lay out left-to-right
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Only "ig" gets the four-stop linear gradient. Any other kind gets a solid fill, which is
        // Brand.navy for codes SocialLinks.color does not list.
        val bg = if (kind == "ig") Modifier.background(
            Brush.linearGradient(listOf(Color(0.99f,0.69f,0.27f), Color(0.99f,0.11f,0.11f), Color(0.83f,0.0f,0.56f), Color(0.51f,0.23f,0.71f)))
        ) else Modifier.background(SocialLinks.color(kind))

        // The background comes after the clip, so the fill is confined to the circle.
        Box(
            modifier = Modifier.size(size).clip(CircleShape).then(bg),
            contentAlignment = Alignment.Center
        ) {
            // Only "sc" draws a black glyph, to contrast with its light yellow fill.
            val tint = if (kind == "sc") Color.Black else Color.White
            // 0 is the marker for "no drawable", since Android resource ids are never 0.
            val brand = when (kind) {
                "x" -> R.drawable.social_x
                "ig" -> R.drawable.social_ig
                "tt" -> R.drawable.social_tt
                "sc" -> R.drawable.social_sc
                "wa" -> R.drawable.social_wa
                else -> 0
            }
            if (brand == 0) {
                // For the default 48 dp badge this passes about 22 dp (48 × 0.46).
                SF("globe", tint, size * 0.46f)
            } else {
                // With the default 48 dp size, the "x" glyph is 19.2 dp and other glyphs are about
                // 23 dp.
                Icon(
                    painter = painterResource(brand),
                    contentDescription = null,
                    modifier = Modifier.size(size * (if (kind == "x") 0.4f else 0.48f)),
                    tint = tint
                )
            }
        }
    }
}
