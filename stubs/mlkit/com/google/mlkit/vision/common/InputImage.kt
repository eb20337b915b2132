// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), which no registry here
// serves: only the bitmap form that LogoCleaner uses. Built into the app from stubs/mlkit.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.graphics.Matrix

/** An image to analyse: a bitmap and how far it is turned (0, 90, 180 or 270 degrees). */
class InputImage private constructor(val bitmapInternal: Bitmap, val rotationDegrees: Int) {
    val width: Int get() = bitmapInternal.width
    val height: Int get() = bitmapInternal.height

    /** The bitmap turned upright. */
    fun upright(): Bitmap = if (rotationDegrees % 360 == 0) bitmapInternal else Bitmap.createBitmap(
        bitmapInternal, 0, 0, width, height, Matrix().apply { postRotate(rotationDegrees.toFloat()) }, true,
    )

    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            require(rotationDegrees % 90 == 0) { "rotationDegrees must be 0, 90, 180 or 270" }
            return InputImage(bitmap, rotationDegrees)
        }
    }
}
