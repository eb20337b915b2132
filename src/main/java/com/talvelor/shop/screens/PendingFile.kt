package com.talvelor.shop.screens

import android.graphics.Bitmap
import com.talvelor.shop.core.bitmapOf

// A file picked for upload; [key] is taken from System.nanoTime() when it is created.
class PendingFile(val data: ByteArray, val name: String, val type: String) {
    /**
     * A creation-time key lets two picks with the same name and data be told apart.
     */
    val key: Long = System.nanoTime()

    // Decoded once, on first use, and only for image types.
    val image: Bitmap? by lazy { if (type.startsWith("image/")) bitmapOf(data) else null }
}
