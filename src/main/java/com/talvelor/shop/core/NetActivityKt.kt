/*
 * Shows a small pill with a spinner and the label "Syncing…" at the top centre of the screen while
 * NetActivity reports network work. The composable holds no state of its own and reads only
 * NetActivity.visible. That flag turns true 350 ms after the first overlapping call begins and
 * turns false as soon as the count returns to zero. Each change recomposes the pill and runs its
 * slide-and-fade animation. Calls that finish inside the 350 ms window never show the pill.
 */
@file:JvmName("NetActivityKt")

package com.talvelor.shop.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.ui.topBarPadding

/** Screen ke upar-center me pill jab network busy ho — count 0 pe khud gayab. */
@Composable
fun LoadingPill() {
    // Reading the Compose state here subscribes this composable to it, so both the delayed set in
    // begin and the reset in end trigger recomposition.
    val vis = NetActivity.visible
    // The box spans the full width and places the pill 6 dp below the top-bar padding, centred
    // horizontally.
    Box(modifier = Modifier.fillMaxWidth().topBarPadding().padding(top = 6.dp), contentAlignment = Alignment.TopCenter) {
        // The slide lambdas return the negative full height, so the pill drops in from above its
        // slot and slides back up on exit, fading at the same time.
        AnimatedVisibility(
            visible = vis,
            enter = fadeIn() + slideInVertically { -it },
            exit = fadeOut() + slideOutVertically { -it },
        ) {
            // A 999 dp corner radius is larger than half the pill's height, so the ends are fully
            // round, and the primary colour at 10% alpha gives a faint tint.
            Surface(
                shape = RoundedCornerShape(999.dp),
                tonalElevation = 2.dp,
                shadowElevation = 6.dp,
                color = MaterialTheme.colorScheme.primary.copy(0.10f),
            ) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // No progress value is passed, so the spinner is indeterminate.
                    CircularProgressIndicator(Modifier.size(14.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Syncing…", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}
