/*
 * Draws the confirmation card: an icon tile, a centred title and message, and a confirm/cancel
 * button pair. The destructive flag switches the icon tile and the confirm button from amber to
 * red, so both show the same colour pair. The class implements a composable function that takes an
 * AnimatedVisibilityScope, so an instance can be handed straight to AnimatedVisibility as its
 * content.
 */
package com.talvelor.shop.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand

internal class TalvelorConfirmBody(
    private val destructive: Boolean,
    private val title: String,
    private val message: String,
    private val icon: String,
    private val confirm: String,
    private val onDismiss: () -> Unit,
    private val action: () -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The card is at most 360dp wide. Clipping comes before the background so the fill follows
        // the 28dp corners. The border uses the same shape, and the padding comes last so the
        // content sits inside the border.
        Column(
            Modifier.widthIn(max = 360.dp).clip(RoundedCornerShape(28.dp)).background(Brand.card)
                .border(1.dp, Brand.line, RoundedCornerShape(28.dp)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When destructive is true, the tile is red with a white glyph; otherwise it is amber
            // with amberInk. The confirm button below repeats this pairing.
            Box(
                Modifier.size(64.dp).clip(RoundedCornerShape(20.dp))
                    .background(if (destructive) Brand.red else Brand.amber),
                contentAlignment = Alignment.Center,
            ) { SF(icon, if (destructive) Color.White else Brand.amberInk, 28.dp) }
            Text(title, style = brand(TS.Title3, FontWeight.Black), textAlign = TextAlign.Center)
            Text(message, color = Brand.sub, textAlign = TextAlign.Center, style = brand(TS.Subheadline))
            // The extra 6dp top padding adds to the outer 14dp spacing, giving a 20dp gap between
            // the message and the buttons.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 6.dp)) {
                PrimaryButton(
                    label = confirm,
                    bg = if (destructive) Brand.red else Brand.amber,
                    fg = if (destructive) Color.White else Brand.amberInk,
                    // Close the dialog first, then run the confirmed action
                    onClick = { onDismiss(); action() },
                )
                // Cancel calls only onDismiss, so the action never runs from this button.
                SoftButton(Lang.t("إلغاء", "Cancel"), onClick = onDismiss)
            }
        }
    }
}
