/*
 * Makes the area around a logo transparent and crops the result tightly to the logo. The input is
 * scaled down, copied, and unpacked into a Pixels wrapper, whose border samples decide the path.
 * If the border is mostly transparent, the image is only cropped. If the border has one flat
 * colour, it is cleared by flood fill and then cropped. Otherwise, the ML Kit foreground bitmap is
 * wrapped in a new Pixels and cropped. Because trimmed() rebuilds its bitmap from the pixel array,
 * any changes made by removeBackground must happen before it is called.
 */
package com.talvelor.shop.core

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * On-device logo cleanup: the background around the logo is made transparent
 * and the logo is cropped tight.
 *
 * Tier 1: edges already transparent -> just crop; uniform flat edge colour -> flood-fill clear.
 * Tier 2: anything else goes through ML Kit Subject Segmentation, and its foreground
 * bitmap is cropped.
 */
object LogoCleaner {

    /**
     * Runs on the Default dispatcher and returns null when segmentation fails or no opaque pixel
     * remains.
     */
    suspend fun clean(input: Bitmap): Bitmap? = withContext(Dispatchers.Default) {
        // A longest side of 900 limits the size of the per-pixel arrays. The copy gives a mutable
        // ARGB_8888 bitmap, so getPixels returns packed ARGB ints.
        val bmp = input.fitted(900).copy(Bitmap.Config.ARGB_8888, true)
        val px = Pixels(bmp)

        if (px.hasTransparentEdges()) return@withContext px.trimmed()
        val edgeColor = px.uniformEdgeColor()
        if (edgeColor != null) {
            px.removeBackground(edgeColor)
            return@withContext px.trimmed()
        }
        val lifted = subjectLift(bmp) ?: return@withContext null
        Pixels(lifted.copy(Bitmap.Config.ARGB_8888, true)).trimmed()
    }

    /** ML Kit subject segmentation -> foreground bitmap, or null on failure. */
    private suspend fun subjectLift(b: Bitmap): Bitmap? = try {
        val segmenter = SubjectSegmentation.getClient(
            SubjectSegmenterOptions.Builder().enableForegroundBitmap().build(),
        )
        try {
            // Bridges the Task listeners to a suspension point. A failure resumes with null
            // instead of throwing.
            suspendCancellableCoroutine { cont ->
                segmenter.process(InputImage.fromBitmap(b, 0))
                    .addOnSuccessListener { cont.resume(it.foregroundBitmap) }
                    .addOnFailureListener { cont.resume(null) }
            }
        } finally {
            // Closes the segmenter whether processing succeeded, failed or was cancelled.
            segmenter.close()
        }
    } catch (e: Exception) {
        null
    }

    private class Pixels(val bmp: Bitmap) {
        val w = bmp.width
        val h = bmp.height
        /**
         * Holds one packed ARGB int per pixel in row-major order, so the index of a pixel is y * w
         * + x.
         */
        val d = IntArray(w * h).also { bmp.getPixels(it, 0, w, 0, 0, w, h) }

        /** Sampled border pixel indices. */
        val edge: List<Int> by lazy {
            val list = mutableListOf<Int>()
            // For example, a 900x600 bitmap gives a step of 10, which samples about 300 border
            // pixels. Corner pixels may be sampled twice.
            val step = maxOf(1, minOf(w, h) / 60)
            var x = 0
            while (x < w) { list += x; list += (h - 1) * w + x; x += step }
            var y = 0
            while (y < h) { list += y * w; list += y * w + (w - 1); y += step }
            list
        }

        /**
         * ushr keeps the sign bit out of the alpha value.
         */
        fun a(i: Int) = d[i] ushr 24 and 0xFF

        fun r(i: Int) = d[i] shr 16 and 0xFF

        fun g(i: Int) = d[i] shr 8 and 0xFF

        fun bl(i: Int) = d[i] and 0xFF

        /**
         * Sums the absolute differences of R, G and B and ignores alpha, so the result ranges from
         * 0 to 765.
         */
        fun dist(i: Int, c: Triple<Int, Int, Int>): Int {
            val a = d[i]
            return kotlin.math.abs((a shr 16 and 0xFF) - c.first) +
                kotlin.math.abs((a shr 8 and 0xFF) - c.second) +
                kotlin.math.abs((a and 0xFF) - c.third)
        }

        /**
         * With 300 samples, more than 180 of them need an alpha below 20.
         */
        fun hasTransparentEdges(): Boolean =
            edge.count { a(it) < 20 } > edge.size * 6 / 10

        fun uniformEdgeColor(): Triple<Int, Int, Int>? {
            val n = edge.size.coerceAtLeast(1)
            val r = edge.sumOf { d[it] shr 16 and 0xFF } / n
            val g = edge.sumOf { d[it] shr 8 and 0xFF } / n
            val b = edge.sumOf { d[it] and 0xFF } / n
            val c = Triple(r, g, b)
            // The colour is uniform when at least 85% of the samples lie within distance 40 of the
            // average border colour.
            return if (edge.count { dist(it, c) < 40 } >= edge.size * 85 / 100) c else null
        }

        /**
         * Starts a depth-first fill from every border pixel. Pixels within distance 60 are cleared
         * and spread the fill to their four neighbours. Pixels at distances 61 to 110 are only
         * faded, and pixels beyond 110 stop the fill.
         */
        fun removeBackground(c: Triple<Int, Int, Int>) {
            val seen = BooleanArray(w * h)
            val q = ArrayDeque<Int>()
            var x = 0
            while (x < w) { q.add(x); q.add((h - 1) * w + x); x++ }
            var y = 0
            while (y < h) { q.add(y * w); q.add(y * w + (w - 1)); y++ }
            while (q.isNotEmpty()) {
                val i = q.removeLast()
                if (seen[i]) continue
                seen[i] = true
                val distance = dist(i, c)
                if (distance > 110) continue
                if (distance <= 60) {
                    d[i] = 0
                    val xx = i % w
                    val yy = i / w
                    if (xx > 0) q.add(i - 1)
                    if (xx < w - 1) q.add(i + 1)
                    if (yy > 0) q.add(i - w)
                    if (yy < h - 1) q.add(i + w)
                } else {
                    // Near-background pixels are faded but the fill does not spread past them.
                    val fade = (distance - 60) / 50f
                    // For example, a distance of 85 gives a fade of 0.5, so alpha 255 becomes 127
                    // while RGB stays the same.
                    d[i] = ((((a(i) * fade).toInt()) and 0xFF) shl 24) or (d[i] and 0x00FFFFFF)
                }
            }
        }

        fun trimmed(): Bitmap? {
            var minX = w; var minY = h; var maxX = -1; var maxY = -1
            for (yy in 0 until h) for (xx in 0 until w) {
                // The bounding box only counts pixels with alpha above 24, so faint fade remnants
                // are ignored.
                if (a(yy * w + xx) > 24) {
                    if (xx < minX) minX = xx
                    if (xx > maxX) maxX = xx
                    if (yy < minY) minY = yy
                    if (yy > maxY) maxY = yy
                }
            }
            if (maxX < minX || maxY < minY) return null
            // For example, a 300x200 box gives a pad of 500/60 = 8, while small boxes get at least
            // 4. The padding is clamped to the image edges.
            val pad = maxOf(4, (maxX - minX + maxY - minY) / 60)
            val l = maxOf(0, minX - pad); val t = maxOf(0, minY - pad)
            val r = minOf(w - 1, maxX + pad); val bb = minOf(h - 1, maxY + pad)
            // The bitmap is rebuilt from d so that the cleared and faded pixels appear in the
            // output.
            val out = Bitmap.createBitmap(d, w, h, Bitmap.Config.ARGB_8888)
            return Bitmap.createBitmap(out, l, t, r - l + 1, bb - t + 1)
        }
    }
}

/** Resize if larger than [maxSide] on its longest edge; returns the same instance if small enough. */
fun Bitmap.fitted(maxSide: Int): Bitmap {
    val longest = maxOf(width, height)
    if (longest <= maxSide) return this
    // For example, 1800x1200 with maxSide 900 gives s = 0.5, which produces 900x600.
    // coerceAtLeast(1) keeps very thin images from getting a zero dimension.
    val s = maxSide.toFloat() / longest
    return Bitmap.createScaledBitmap(
        this,
        (width * s).toInt().coerceAtLeast(1),
        (height * s).toInt().coerceAtLeast(1),
        true,
    )
}
