/*
 * Draws a bell on a Canvas and animates it for loading indicators and the launch splash. BellGlyph
 * holds no state: callers pass the swing angle and the wave opacity for each frame. The two
 * loaders drive these from an infinite transition value t that runs 0→1→0. SplashView drives them
 * from five Animatables, sequenced in one LaunchedEffect that calls onDone last. BellMark shows
 * the glyph still, with swing 0 and full waves.
 */
package com.talvelor.shop.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
 * Motion — the loading/intro language.
 *
 * BellGlyph is the loading element: the bell swings about its top and its
 * sound waves breathe outward. The same glyph plays the opening animation on
 * the launch screen.
 */

/** The bell glyph, drawn on a 0–100 unit grid. */
@Composable
fun BellGlyph(
    ink: Color,
    modifier: Modifier = Modifier,
    swing: Float = 0f,       // degrees
    wave: Float = 1f,        // sound-wave opacity, 0..1
) {
    // Squaring the canvas keeps the 0–100 grid undistorted, though the centring math below also
    // handles a non-square size.
    Canvas(modifier.aspectRatio(1f)) {
        // One grid unit is a hundredth of the shorter side, and the grid is centred in the longer
        // one. For a 200×100 canvas, unit is 1, ox is 50 and oy is 0.
        val unit = minOf(size.width, size.height) / 100f
        val ox = size.width / 2f - 50f * unit
        val oy = size.height / 2f - 50f * unit
        // Maps grid coordinates to pixels, so every shape below is written in grid units.
        fun p(x: Float, y: Float) = Offset(ox + x * unit, oy + y * unit)
        // The outline runs up the left wall, then over a half-circle dome of radius 20 centred at
        // (50,46). The arc goes from 180° through the top at 270° to 0°. It then runs down the
        // right wall, flares out to the rim at y 73, and closes back to the start.
        val body = Path().apply {
            moveTo(p(30f, 64f).x, p(30f, 64f).y)
            lineTo(p(30f, 46f).x, p(30f, 46f).y)
            arcTo(Rect(p(30f, 26f), p(70f, 66f)), 180f, 180f, false)
            lineTo(p(70f, 64f).x, p(70f, 64f).y)
            lineTo(p(77f, 73f).x, p(77f, 73f).y)
            lineTo(p(23f, 73f).x, p(23f, 73f).y)
            close()
        }
        // The pivot sits just above the dome top at y 26, so rotation swings the bell like one
        // hung from a point.
        val pivot = p(50f, 22f)
        // Bell + clapper swing together about the top of the bell.
        withTransform({ rotate(swing, pivot) }) {
            drawPath(
                body, ink,
                style = Stroke(width = 9f * unit, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
            // The clapper also slides sideways with the swing.
            val shift = swing * minOf(size.width, size.height) * 0.004f
            // The shift equals swing × 0.4 units, because the shorter side is 100 units; 14° moves
            // the clapper 5.6 units. The shift is applied inside the rotated frame, so it adds to
            // the rotation.
            drawLine(
                ink, Offset(p(43f, 84f).x + shift, p(43f, 84f).y), Offset(p(57f, 84f).x + shift, p(57f, 84f).y),
                strokeWidth = 9f * unit, cap = StrokeCap.Round
            )
        }
        // Sound waves expand/contract around the canvas centre.
        val c = p(50f, 52f)
        // Both arcs share one circle of radius 38 units centred at (50,52), just below the glyph
        // centre.
        val r = 38f * unit
        // Wave 0 gives scale 0.85 and wave 1 gives 1.0, so the waves grow as they brighten.
        val waveScale = 0.85f + 0.15f * wave
        // Scaling uses the canvas centre rather than the arc centre, so the waves also drift
        // slightly relative to the bell.
        val center = Offset(size.width / 2f, size.height / 2f)
        // The waves are drawn outside the rotation, so they stay upright while the bell swings.
        withTransform({ scale(waveScale, waveScale, center) }) {
            val arcRect = Rect(c.x - r, c.y - r, c.x + r, c.y + r)
            // The two arcs mirror each other about the vertical axis: 205°→238° on the left and
            // 335°→302° on the right. Their alpha multiplies the ink's own alpha, so wave 0 hides
            // them.
            drawArc(
                ink.copy(alpha = ink.alpha * wave), startAngle = 205f, sweepAngle = 33f,
                useCenter = false, topLeft = arcRect.topLeft, size = arcRect.size,
                style = Stroke(width = 7f * unit, cap = StrokeCap.Round)
            )
            drawArc(
                ink.copy(alpha = ink.alpha * wave), startAngle = 335f, sweepAngle = -33f,
                useCenter = false, topLeft = arcRect.topLeft, size = arcRect.size,
                style = Stroke(width = 7f * unit, cap = StrokeCap.Round)
            )
        }
    }
}

/** App-wide loading indicator: an amber tile with the ringing bell. */
@Composable
fun TalvelorLoader(size: Dp = 56.dp, label: String? = null, onDark: Boolean = false) {
    // Each leg of 0→1 or 1→0 takes 420 ms because of RepeatMode.Reverse, so one full swing cycle
    // is 840 ms.
    val transition = rememberInfiniteTransition(label = "loader")
    val t by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(420, easing = FastOutSlowInEasing), RepeatMode.Reverse
        ),
        label = "t"
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tile breathes between 94% and 100% scale. Its shadow elevation ranges from 8% to 25%
        // of size: 4.48 dp to 14 dp at 56 dp.
        Box(
            Modifier
                .size(size)
                .scale(0.94f + 0.06f * t)
                .shadow(
                    (size * (0.08f + 0.17f * t)), rr(size * 0.3f),
                    ambientColor = Brand.amber, spotColor = Brand.amber
                )
                .clip(rr(size * 0.3f))
                .background(Brand.amber),
            contentAlignment = Alignment.Center
        ) {
            // The bell swings between −14° and +14°. Wave never drops below 0.15, so the waves dim
            // but never vanish.
            BellGlyph(
                Brand.amberInk, Modifier.size(size * 0.78f),
                swing = -14f + 28f * t, wave = 0.15f + 0.85f * t
            )
        }
        // Without a label, only the tile is shown.
        if (label != null) {
            Text(label, style = brand(TS.Subheadline, FontWeight.SemiBold),
                color = if (onDark) Color.White.copy(alpha = 0.85f) else Brand.sub,
                textAlign = TextAlign.Center)
        }
    }
}

/** Compact loader: a small ringing bell without the tile. */
@Composable
fun TalvelorMiniLoader(color: Color = Brand.amberInk) {
    val transition = rememberInfiniteTransition(label = "mini")
    val t by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(350, easing = FastOutSlowInEasing), RepeatMode.Reverse
        ),
        label = "t"
    )
    // This loader is faster than TalvelorLoader, with 350 ms legs and a wider ±16° swing, at a
    // fixed 24 dp.
    BellGlyph(color, Modifier.size(24.dp), swing = -16f + 32f * t, wave = 0.2f + 0.8f * t)
}

/**
 * Fills the screen with the page colour and centres a 64 dp loader. The message becomes its label,
 * and onDark stays false.
 */
@Composable
fun LoadingScreen(message: String? = null) {
    Box(Modifier.fillMaxSize().background(Brand.page), Alignment.Center) {
        TalvelorLoader(64.dp, message)
    }
}

/**
 * Opening animation: the bell pops in with waves, takes one ring, then the
 * English | Arabic wordmark fades in and settles — after which the content
 * lifts and fades out before [onDone] is called.
 */
@Composable
fun SplashView(onDone: () -> Unit) {
    // All five values start at 0 and are remembered, so recomposition during the animation does
    // not reset them.
    val pop = remember { Animatable(0f) }
    val waves = remember { Animatable(0f) }
    val swing = remember { Animatable(0f) }
    val word = remember { Animatable(0f) }
    val lift = remember { Animatable(0f) }

    // This runs once when the splash enters composition. Work inside launch runs alongside the
    // rest, while the bare animateTo calls suspend the sequence.
    LaunchedEffect(Unit) {
        // The bouncy spring overshoots past 1, which is why alpha is clamped below while scale may
        // briefly exceed 1.
        launch { pop.animateTo(1f, spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)) }
        // Waves start 300 ms after the pop. The swing sequence starts at the same moment.
        delay(300)
        launch { waves.animateTo(1f, tween(380, easing = FastOutSlowInEasing)) }
        // One ring: swing out, counter-swing, settle.
        listOf(18f, -16f, 12f, -8f, 0f).forEach {
            // Each step takes 120 ms and waits for the previous one, so the ring lasts 600 ms and
            // ends near 900 ms.
            swing.animateTo(it, tween(120))
        }
        // The wordmark starts only after the bell has settled at 0°.
        launch {
            word.animateTo(
                1f, spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow)
            )
        }
        delay(650)
        // This call is not launched, so onDone fires only after the lift finishes, about 280 ms
        // after the 650 ms pause.
        lift.animateTo(1f, tween(280))
        onDone()
    }

    Box(Modifier.fillMaxSize().background(Brand.navy), Alignment.Center) {
        Column(
            Modifier.graphicsLayer {
                // The values are read inside graphicsLayer, so the lift and fade change the layer
                // without relaying out the column.
                translationY = -12.dp.toPx() * lift.value
                alpha = 1f - lift.value
            },
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier
                    .size(116.dp)
                    .graphicsLayer {
                        // The tile grows from 30% scale to full size, bouncing with the spring.
                        scaleX = 0.3f + 0.7f * pop.value
                        scaleY = 0.3f + 0.7f * pop.value
                        alpha = pop.value.coerceIn(0f, 1f)
                    }
                    .clip(rr(34.dp))
                    .background(Brand.amber),
                Alignment.Center
            ) {
                BellGlyph(Brand.amberInk, Modifier.size(92.dp),
                    swing = swing.value, wave = waves.value)
            }

            // English | Arabic wordmark, kept left-to-right so the order is fixed.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(
                    Modifier.graphicsLayer {
                        // The wordmark fades in while rising from 14 dp below its resting place.
                        alpha = word.value
                        translationY = 14.dp.toPx() * (1f - word.value)
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text("Jaras", style = brandSize(34.sp, FontWeight.Bold), color = Color.White)
                    Text("|", style = brandSize(30.sp), color = Brand.amber)
                    Text("جَرس", style = brandSize(34.sp, FontWeight.Bold), color = Color.White)
                }
            }
        }
    }
}

/** Static bell on an amber tile. */
@Composable
fun BellMark(size: Dp = 36.dp) {
    // No animation here, so the default swing 0 and wave 1 show the bell upright with
    // full-strength waves.
    Box(
        Modifier
            .size(size)
            .clip(rr(size * 0.3f))
            .background(Brand.amber),
        Alignment.Center
    ) {
        // The glyph is 70% of the tile here and 78% in TalvelorLoader.
        BellGlyph(Brand.amberInk, Modifier.size(size * 0.7f))
    }
}
