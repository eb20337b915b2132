/*
 * Shows the logo review's confirm link in a row, giving the chosen bitmap to the caller.
 */
package com.talvelor.shop.screens

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton

@Composable
internal fun RowScope.LogoReviewUseContent(
    onPick: (Bitmap) -> Unit,
    chosen: Bitmap,
    onDismiss: () -> Unit
) {
    // onPick gets the bitmap before onDismiss closes the review.
    LinkButton(
        Lang.t("استخدم هذا الشعار", "Use this logo"),
        fontWeight = FontWeight.Bold
    ) { onPick(chosen); onDismiss() }
}
