package com.talvelor.shop.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// A cancelled pick (null uri) is ignored; otherwise the image is applied in the background.
private fun onShowcasePicked(
    scope: CoroutineScope,
    context: Context,
    custom: ShowcaseCustom,
    s: String,
    uri: Uri?,
) {
    val uri = uri ?: return
    scope.launch { applyPickedImage(context, uri, custom, s) }
}

/**
 * One row per image slot: a title, an optional preview, and pick and remove actions.
 */
@Composable
private fun imageRow(
    custom: ShowcaseCustom,
    title: String,
    bitmap: Bitmap?,
    imageKey: String,
    onPick: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = brand(TS.Subheadline, FontWeight.SemiBold))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The thumbnail appears only once an image exists; Crop fills the 64dp square. A null
            // contentDescription makes accessibility services skip it.
            bitmap?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(rr(14.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            // weight(1f) lets this button take whatever width is left after the optional 64dp
            // thumbnail and the fixed 110dp Remove button.
            SoftButton(
                if (bitmap == null) Lang.t("اختر صورة", "Choose image")
                else Lang.t("غيّر الصورة", "Change image"),
                Modifier.weight(1f),
                symbol = "photo.on.rectangle",
                onClick = onPick,
            )
            // Remove appears only when an image is set, and clears just the slot named by imageKey
            // by passing null.
            if (bitmap != null) {
                SoftButton(
                    Lang.t("إزالة", "Remove"),
                    Modifier.width(110.dp),
                    onClick = { custom.setImage(null, imageKey) },
                )
            }
        }
    }
}
