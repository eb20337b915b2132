package com.talvelor.shop.core

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** An invoice's PDF from the server, saved in the cache and shared through the FileProvider. */
object InvoicePdf {
    const val AUTHORITY = "com.talvelor.shop.files"

    /** The PDF of invoice [id] as a cache file named after its [number]; null when the server
     *  gives none. */
    suspend fun download(ctx: Context, id: Int, number: String): File? = try {
        val res = Odoo.shared.request("/talvelor/invoice/$id/pdf")
        if (res.code != 200 || !String(res.body.take(5).toByteArray()).startsWith("%PDF")) null
        else withContext(Dispatchers.IO) {
            File(ctx.cacheDir, number.ifEmpty { "invoice-$id" }.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".pdf")
                .apply { writeBytes(res.body) }
        }
    } catch (e: CancellationException) { throw e } catch (e: Exception) { null }

    /** Opens the share sheet (save to files, mail, WhatsApp…) for a PDF in the cache. */
    fun share(ctx: Context, file: File) {
        val uri = FileProvider.getUriForFile(ctx, AUTHORITY, file)
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ctx.startActivity(Intent.createChooser(send, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
