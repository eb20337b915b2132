package com.talvelor.shop.screens

import android.content.Context
import android.net.Uri
import com.talvelor.shop.core.bitmapOf
import com.talvelor.shop.core.fitted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads a picked image off the main thread, fits it to 900 and sets it under [role]. */
suspend fun pickShowcaseImage(ctx: Context, u: Uri, custom: ShowcaseCustom, role: String) {
    // If the Uri can't be read, or a decode fails below, nothing is set.
    val bytes = withContext(Dispatchers.IO) { ctx.readUri(u)?.data } ?: return
    bitmapOf(bytes)?.fitted(900)?.let { custom.setImage(it, role) }
}
