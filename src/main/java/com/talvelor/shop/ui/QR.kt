/*
 * Encodes text as a square black-on-white QR bitmap with ZXing, or returns null when encoding
 * throws.
 */
package com.talvelor.shop.ui

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** QR code generator via ZXing. */
object QR {
    fun bitmap(text: String, size: Int = 600): Bitmap? = try {
        // Margin 0 leaves no quiet-zone border around the modules.
        val m = QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, size, size,
            mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M, EncodeHintType.MARGIN to 0),
        )
        val w = m.width
        val h = m.height
        // Row-major fill: with width 600, index 601 maps to column 1, row 1.
        val px = IntArray(w * h) { i -> if (m.get(i % w, i / w)) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    } catch (_: Exception) {
        null
    }
}
