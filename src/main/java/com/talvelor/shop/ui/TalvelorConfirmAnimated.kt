/*
 * Plays an entrance animation for the confirmation dialog card, scaling it up from 92% size while
 * it fades in from fully transparent. The class implements a composable function type, so an
 * instance can be passed wherever composable content is expected.
 */
package com.talvelor.shop.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class TalvelorConfirmAnimated(
    private val destructive: Boolean,
    private val title: String,
    private val message: String,
    private val icon: String,
    private val confirm: String,
    private val onDismiss: () -> Unit,
    private val action: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The state starts hidden and targets visible, so AnimatedVisibility runs the enter
        // transition on first composition. Because it is remembered, recompositions do not replay
        // the animation.
        val state = remember { MutableTransitionState(false).apply { targetState = true } }
        AnimatedVisibility(
            visibleState = state,
            enter = scaleIn(initialScale = 0.92f) + fadeIn(initialAlpha = 0f),
            content = TalvelorConfirmBody(destructive, title, message, icon, confirm, onDismiss, action),
        )
    }
}
