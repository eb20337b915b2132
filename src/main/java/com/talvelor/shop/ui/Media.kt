package com.talvelor.shop.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Tiny markdown-lite: **bold** and *italic* spans.
 * Everything else renders as plain text.
 */
internal fun richText(s: String): AnnotatedString = buildAnnotatedString {
    // Trailing whitespace is dropped before scanning; leading whitespace is kept.
    val src = s.trimEnd()
    var i = 0
    while (i < src.length) {
        when {
            src.startsWith("**", i) -> {
                val j = src.indexOf("**", i + 2)
                // Requires non-empty bold text; an unclosed or empty "**" emits one literal '*'
                // and rescans from the next character.
                if (j > i + 2) {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(src.substring(i + 2, j)) }
                    i = j + 2; continue
                }
                append(src[i]); i++
            }
            src[i] == '*' -> {
                // italic only when a non-empty span is closed by a single '*' that doesn't start a bold marker
                val j = src.indexOf('*', i + 1)
                // A closing '*' that begins "**" is rejected, so "*a**b**" keeps the first '*'
                // literal and bolds "b".
                if (j > i + 1 && !src.startsWith("**", j)) {
                    withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(src.substring(i + 1, j)) }
                    i = j + 1; continue
                }
                append(src[i]); i++
            }
            else -> { append(src[i]); i++ }
        }
    }
}

/** QR code for [text] on a white card, rounded when padded. */
@Composable
fun QRView(text: String, modifier: Modifier = Modifier, padding: Dp = 16.dp) {
    // The bitmap is rebuilt only when text changes; a null result leaves an empty white card.
    val bmp = remember(text) { QR.bitmap(text) }
    Box(
        modifier
            .clip(rr(if (padding != 0.dp) 22.dp else 0.dp))
            .background(Color.White)
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        // No filtering keeps module edges hard when the bitmap is scaled up.
        if (bmp != null) Image(bmp.asImageBitmap(), "QR code", Modifier.fillMaxSize(),
            filterQuality = FilterQuality.None)
    }
}

/** True when the bitmap's edges are mostly transparent → it's a logo, not a photo.
 *  Samples several points so a single opaque pixel doesn't decide the result. */
fun android.graphics.Bitmap.hasClearCorners(): Boolean {
    // Bitmaps without an alpha channel are always treated as opaque.
    if (!hasAlpha()) return false
    val pts = listOf(0 to 0, width - 1 to 0, 0 to height - 1, width - 1 to height - 1,
                     width / 2 to 0, 0 to height / 2)
    // at least three of the six sampled points with alpha below 200 → logo
    return pts.count { (x, y) -> (getPixel(x, y) ushr 24) < 200 } >= 3
}

/** A rounded, WHITE logo tile. If the image has a transparent background it's
 *  composited onto white. If it's an opaque photo/icon, it is cropped to fill
 *  the whole tile instead. */
@Composable
fun LogoTile(image: android.graphics.Bitmap, size: Dp, cornerRadius: Dp, modifier: Modifier = Modifier) {
    // Cached per bitmap so pixels aren't resampled on every recomposition.
    val transparent = remember(image) { image.hasClearCorners() }
    Box(modifier.size(size).clip(rr(cornerRadius)).background(Color.White),
        contentAlignment = Alignment.TopStart) {
        // Example: a 48dp transparent logo gets a 4.8dp margin on each side.
        Image(image.asImageBitmap(), null, Modifier.fillMaxSize().then(
            // transparent logo: fit inside a small white margin; opaque icon: fill + crop
            if (transparent) Modifier.padding(size * 0.10f) else Modifier.padding(0.dp)
        ), contentScale = if (transparent) ContentScale.Fit else ContentScale.Crop)
    }
}
