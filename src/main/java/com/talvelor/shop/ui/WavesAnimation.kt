/*
 * Tweens the given animatable to 1 over 250 ms, suspending until it finishes.
 */
package com.talvelor.shop.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Waves animation (tween, 250 ms) to 1. */
suspend fun wavesAnimation(waves: Animatable<Float, AnimationVector1D>) {
    waves.animateTo(1f, tween(250))
}
