/*
 * Shows a crop sheet where a bitmap is drawn under a fixed frame whose aspect comes from the
 * chosen shape. The user pans, pinches, uses the slider, turns in quarter steps and mirrors, then
 * confirms to have only the framed part redrawn into a new bitmap of capped size. The state values
 * shape, rot, flip, zoom, off and stage feed the local helpers frame, base and clamp, which both
 * the on-screen Canvas and render call. Because of that the saved bitmap goes through the same
 * transform chain as the preview. Each control that changes the frame or the axes re-clamps or
 * resets the offset so the frame stays covered.
 */
package com.talvelor.shop.screens

import android.graphics.Bitmap
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.rr
import kotlin.math.max
import kotlin.math.min

/**
 * Crop + edit, WYSIWYG and bilingual, with a shape choice. For the logo the
 * shapes are as it is / square / wide; for the storefront banner they are
 * as it is / wide / square / tall. Only what is inside the frame is kept;
 * dismissing the sheet reports null.
 */
@Composable
fun CropEditor(src: Bitmap, logo: Boolean, onDone: (Bitmap?) -> Unit) {
    // Keys other than "orig" are width/height ratios that frame parses with toFloat. Wide for the
    // banner is 1.7778 and tall is 0.8.
    val shapes = if (logo)
        listOf("orig" to Lang.t("مثل ما هي","As it is"), "1" to Lang.t("مربع","Square"), "2" to Lang.t("عريض","Wide"))
    else
        listOf(
            "orig" to Lang.t("مثل ما هي","As it is"),
            "1.7778" to Lang.t("عريض","Wide"),
            "1" to Lang.t("مربع","Square"),
            "0.8" to Lang.t("طولي","Tall"),
        )
    var shape by remember { mutableStateOf("orig") }
    // Quarter turns, kept in 0..3 by the rotate button. Android's canvas rotate turns positive
    // degrees clockwise.
    var rot by remember { mutableIntStateOf(0) }
    var flip by remember { mutableStateOf(false) }
    var zoom by remember { mutableFloatStateOf(1f) }
    // Pan in screen pixels, applied before the rotation so it follows screen axes, and bounded by
    // clamp.
    var off by remember { mutableStateOf(Offset.Zero) }
    // Canvas size in pixels, set by onSizeChanged. Gestures, the slider and render all derive the
    // frame from it.
    var stage by remember { mutableStateOf(Size.Zero) }

    // Picture size after rotation
    fun dims() = if (rot % 2 == 1) Size(src.height.toFloat(), src.width.toFloat()) else Size(src.width.toFloat(), src.height.toFloat())
    // Largest frame of the chosen shape that fits into the area minus the padding
    fun frame(area: Size, padPx: Float): Size {
        val d = dims()
        // "orig" takes the aspect of the rotated picture. The max with 1 keeps an empty bitmap
        // from dividing by zero.
        val ratio = if (shape == "orig") d.width / max(d.height, 1f) else shape.toFloat()
        val aw = max(10f, area.width - padPx * 2f); val ah = max(10f, area.height - padPx * 2f)
        // Example: a 1000x360 stage with 22 px padding gives 956x316. A square fits as 316x316,
        // and wide (1.7778) as about 561.8x316, since 956/316 ≈ 3.03 exceeds both ratios.
        return if (aw / ah > ratio) Size(ratio * ah, ah) else Size(aw, aw / ratio)
    }
    // Scale at which the picture just covers the frame
    fun base(f: Size): Float { val d = dims(); return max(f.width / max(d.width, 1f), f.height / max(d.height, 1f)) }
    // Keeps the offset so that the picture never leaves a gap inside the frame
    fun clamp(o: Offset, f: Size, z: Float): Offset {
        // Example: a 2000x1000 picture in a 316x316 frame gets base 0.316, so at zoom 1 it is
        // drawn 632x316. That gives mx = 158 and my = 0, allowing only horizontal panning.
        val d = dims(); val s = base(f) * z
        val mx = max(0f, (d.width * s - f.width) / 2f); val my = max(0f, (d.height * s - f.height) / 2f)
        return Offset(o.x.coerceIn(-mx, mx), o.y.coerceIn(-my, my))
    }
    fun render(padPx: Float): Bitmap {
        // sc is screen pixels per source pixel, so f.width / sc and f.height / sc are the source
        // pixels the frame covers.
        val f = frame(stage, padPx); val sc = base(f) * zoom
        // The longer side is capped at 1024 px for a logo and 1600 px otherwise
        val cap = if (logo) 1024f else 1600f
        val sw = f.width / sc; val sh = f.height / sc
        // Example: a square frame covering 3000 source pixels on a banner gives k = 1600/3000 and
        // a 1600x1600 output. One covering 1000 pixels keeps k = 1 and full resolution.
        val k = min(1f, cap / max(sw, sh))
        val tw = max(1, Math.round(sw * k)); val th = max(1, Math.round(sh * k))
        val out = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888)
        // A new ARGB_8888 bitmap starts transparent, so a logo keeps transparent areas, while a
        // banner gets a white background.
        val oc = android.graphics.Canvas(out); if (!logo) oc.drawColor(android.graphics.Color.WHITE)
        // Centres on the output and scales screen pixels to output pixels. It then repeats the
        // on-screen chain of offset, rotation, mirror and picture scale, so the output matches
        // what the frame showed.
        oc.translate(tw / 2f, th / 2f); oc.scale(tw / f.width, th / f.height); oc.translate(off.x, off.y); oc.rotate(rot * 90f); if (flip) oc.scale(-1f, 1f); oc.scale(sc, sc)
        oc.drawBitmap(src, -src.width / 2f, -src.height / 2f, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        return out
    }

    RSheet(Lang.t("قص وتعديل الصورة", "Crop and edit the picture"), { onDone(null) }) {
        // The padding is converted to pixels once so frame sees the same 22 dp margin in the
        // drawing, the gestures and render.
        val padPx = with(LocalDensity.current) { 22.dp.toPx() }

        Column(Modifier.fillMaxSize().padding(16.dp).navBarsPadding(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                Lang.t(
                    "اسحب الصورة عشان تحركها، وكبّرها بالإصبعين أو بالشريط. اللي داخل الإطار هو اللي ينحفظ.",
                    "Drag the picture to move it and zoom with two fingers or the slider. What’s inside the frame is what gets saved."
                ),
                color = Brand.sub,
                style = TS.Subheadline.brand()
            )
            // The sheet scrolls, so the stage gets a height of its own rather than a share of the
            // screen.
            Box(Modifier.fillMaxWidth().height(360.dp)) {
                Ltr {
                    Canvas(Modifier.fillMaxSize()
                        .onSizeChanged { stage = Size(it.width.toFloat(), it.height.toFloat()) }
                        .clip(rr(16.dp)).background(Color(if (logo) 0xFFEBEBEB else 0xFF0E1620))
                        .pointerInput(shape, rot) {
                            // Centroid and rotation are ignored. Zoom is multiplied into the 1..4
                            // range used by the slider, and the offset is clamped against the new
                            // zoom.
                            detectTransformGestures { _, pan, gz, _ ->
                                val f = frame(stage, padPx); zoom = (zoom * gz).coerceIn(1f, 4f); off = clamp(off + pan, f, zoom)
                            }
                        }
                    ) {
                        val f = frame(size, padPx); val sc = base(f) * zoom
                        drawIntoCanvas { c ->
                            val nc = c.nativeCanvas
                            // Saved and restored so the picture transform does not apply to the
                            // overlay drawn below.
                            nc.save()
                            nc.translate(size.width / 2f + off.x, size.height / 2f + off.y)
                            nc.rotate(rot * 90f)
                            if (flip) nc.scale(-1f, 1f)
                            nc.scale(sc, sc)
                            nc.drawBitmap(src, -src.width / 2f, -src.height / 2f, Paint(Paint.FILTER_BITMAP_FLAG))
                            nc.restore()
                        }
                        val l = (size.width - f.width) / 2f; val t = (size.height - f.height) / 2f
                        // Dims everything outside the frame
                        val outside = Path().apply {
                            // With even-odd filling, the frame rectangle inside the full rectangle
                            // becomes a hole, so only the area outside the frame is tinted.
                            fillType = PathFillType.EvenOdd
                            addRect(Rect(Offset.Zero, size))
                            addRect(Rect(Offset(l, t), f))
                        }
                        drawPath(outside, Color(0x990A1018))
                        // Two vertical and two horizontal lines split the frame into thirds.
                        for (i in 1..2) {
                            drawLine(Color.White.copy(alpha = 0.35f), Offset(l + f.width * i / 3, t), Offset(l + f.width * i / 3, t + f.height), strokeWidth = 1.dp.toPx())
                            drawLine(Color.White.copy(alpha = 0.35f), Offset(l, t + f.height * i / 3), Offset(l + f.width, t + f.height * i / 3), strokeWidth = 1.dp.toPx())
                        }
                        drawRect(Brand.amber, Offset(l, t), f, style = Stroke(width = 3.dp.toPx()))
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(Lang.t("تكبير","Zoom"), style = TS.Subheadline.brand(FontWeight.Bold))
                // Lowering the zoom shrinks the allowed pan range, so the offset is clamped again
                // with the new value.
                Slider(value = zoom, onValueChange = { zoom = it; off = clamp(off, frame(stage, padPx), it) }, valueRange = 1f..4f,
                    modifier = Modifier.weight(1f), colors = SliderDefaults.colors(thumbColor = Brand.amber, activeTrackColor = Brand.amber))
            }
            // A new shape changes the frame, so zoom and offset start over.
            BigChoices(shapes.map { Choice(it.first, it.second) }, shape, shapes.size, { shape = it; zoom = 1f; off = Offset.Zero })
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // A quarter turn swaps the picture's width and height in dims, so the old offset
                // may exceed the new limits and is cleared.
                SoftButton(Lang.t("تدوير","Rotate"), Modifier.weight(1f), icon = "rotate.right", onClick = { rot = (rot + 1) % 4; off = Offset.Zero })
                // Mirroring keeps the offset, since clamp's limits are symmetric and do not
                // change.
                SoftButton(Lang.t("قلب","Flip"), Modifier.weight(1f), icon = "arrow.left.and.right", onClick = { flip = !flip })
                SoftButton(Lang.t("من البداية","Reset"), Modifier.weight(1f), onClick = { rot = 0; flip = false; zoom = 1f; off = Offset.Zero; shape = "orig" })
            }
            // The padding passed here must match the one used on screen so the rendered frame
            // matches the shown one.
            PrimaryButton(Lang.t("استخدم الصورة","Use this picture"), onClick = {
                onDone(render(padPx))
            })
        }
    }
}
