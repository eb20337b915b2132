package com.talvelor.shop.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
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

/** Reads a picked file into a [PendingFile] (its name and type from the resolver); null if unreadable. */
fun Context.readUri(uri: Uri): PendingFile? = try {
    val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
    val type = contentResolver.getType(uri) ?: "application/octet-stream"
    contentResolver.openInputStream(uri)?.use { PendingFile(it.readBytes(), name, type) }
} catch (e: Exception) { null }
