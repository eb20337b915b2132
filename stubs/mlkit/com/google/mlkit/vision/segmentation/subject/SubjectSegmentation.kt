// Stand-in for ML Kit subject segmentation (com.google.mlkit:subject-segmentation), which no
// registry here serves: the members LogoCleaner calls, built into the app from stubs/mlkit. It
// separates the foreground with a plain colour model instead of a neural network: the colours
// along the picture's border (grouped by k-means) are taken as background, the background is
// flood-filled inward from the border, and specks of foreground are dropped. The answer is a
// Task from play-services-tasks, settled on a worker thread as ML Kit's is.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.abs

object SubjectSegmentation {
    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = SubjectSegmenter(options)
}

class SubjectSegmenterOptions private constructor(val foregroundBitmap: Boolean, val foregroundConfidenceMask: Boolean) {
    class Builder {
        private var bitmap = false
        private var mask = false
        fun enableForegroundBitmap() = apply { bitmap = true }
        fun enableForegroundConfidenceMask() = apply { mask = true }
        fun build() = SubjectSegmenterOptions(bitmap, mask)
    }
}

/** What the segmenter found: the foreground on a transparent background, and per-pixel
 *  confidence (1 foreground, 0 background), each only when its option was enabled. */
class SubjectSegmentationResult(val foregroundBitmap: Bitmap?, val foregroundConfidenceMask: FloatArray?)

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : java.io.Closeable {
    fun process(image: InputImage): Task<SubjectSegmentationResult> = Tasks.call(worker) {
        val bmp = image.upright()
        val w = bmp.width
        val h = bmp.height
        val px = IntArray(w * h).also { bmp.getPixels(it, 0, w, 0, 0, w, h) }
        val fg = foreground(px, w, h)
        val out = if (options.foregroundBitmap) {
            val cut = IntArray(px.size) { if (fg[it]) px[it] else 0 }
            Bitmap.createBitmap(cut, w, h, Bitmap.Config.ARGB_8888)
        } else null
        val mask = if (options.foregroundConfidenceMask) FloatArray(px.size) { if (fg[it]) 1f else 0f } else null
        SubjectSegmentationResult(out, mask)
    }

    override fun close() {}

    private companion object {
        val worker: Executor = Executors.newSingleThreadExecutor { Thread(it, "subject-segmentation").apply { isDaemon = true } }

        fun dist(c: Int, m: IntArray) =
            abs((c shr 16 and 0xFF) - m[0]) + abs((c shr 8 and 0xFF) - m[1]) + abs((c and 0xFF) - m[2])

        /** True for each foreground pixel. */
        fun foreground(px: IntArray, w: Int, h: Int): BooleanArray {
            val border = buildList {
                for (x in 0 until w) { add(x); add((h - 1) * w + x) }
                for (y in 1 until h - 1) { add(y * w); add(y * w + w - 1) }
            }.filter { px[it] ushr 24 >= 20 }
            val bg = BooleanArray(px.size) { px[it] ushr 24 < 20 }
            if (border.isNotEmpty()) {
                // k-means (k = 4) over the border colours; each centre is one background colour.
                val centres = List(4) { k -> px[border[k * (border.size - 1) / 3]].let { intArrayOf(it shr 16 and 0xFF, it shr 8 and 0xFF, it and 0xFF) } }
                val near = IntArray(border.size)
                repeat(8) {
                    border.forEachIndexed { i, p -> near[i] = centres.indices.minBy { dist(px[p], centres[it]) } }
                    for (k in centres.indices) {
                        val mine = border.indices.filter { near[it] == k }
                        if (mine.isEmpty()) continue
                        for (ch in 0..2) centres[k][ch] = mine.sumOf { px[border[it]] shr (16 - 8 * ch) and 0xFF } / mine.size
                    }
                }
                // How far a background pixel may stray from its centre: the border's own spread,
                // within 36..120.
                val spread = border.indices.map { dist(px[border[it]], centres[near[it]]) }.sorted()
                val limit = (spread[spread.size * 9 / 10] * 2 + 24).coerceIn(36, 120)
                fun isBg(i: Int) = px[i] ushr 24 < 20 || centres.any { dist(px[i], it) <= limit }
                val seen = BooleanArray(px.size)
                val stack = ArrayDeque<Int>()
                border.forEach { if (isBg(it)) stack.add(it) }
                while (stack.isNotEmpty()) {
                    val i = stack.removeLast()
                    if (seen[i]) continue
                    seen[i] = true
                    bg[i] = true
                    val x = i % w
                    if (x > 0 && !seen[i - 1] && isBg(i - 1)) stack.add(i - 1)
                    if (x < w - 1 && !seen[i + 1] && isBg(i + 1)) stack.add(i + 1)
                    if (i >= w && !seen[i - w] && isBg(i - w)) stack.add(i - w)
                    if (i + w < px.size && !seen[i + w] && isBg(i + w)) stack.add(i + w)
                }
            }
            // Foreground regions smaller than 0.1% of the picture are specks, not the subject.
            val fg = BooleanArray(px.size) { !bg[it] }
            val label = IntArray(px.size) { -1 }
            val minSize = maxOf(4, px.size / 1000)
            for (start in px.indices) {
                if (!fg[start] || label[start] >= 0) continue
                val region = mutableListOf(start)
                label[start] = start
                var n = 0
                while (n < region.size) {
                    val i = region[n++]
                    val x = i % w
                    for (j in intArrayOf(if (x > 0) i - 1 else -1, if (x < w - 1) i + 1 else -1, i - w, i + w))
                        if (j in px.indices && fg[j] && label[j] < 0) { label[j] = start; region.add(j) }
                }
                if (region.size < minSize) region.forEach { fg[it] = false }
            }
            return fg
        }
    }
}
