/*
 * Tweens the given animatable to 1 over 350 ms, suspending until it finishes.
 */
package com.talvelor.shop.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Word animation (tween, 350 ms) to 1. */
suspend fun wordAnimation(word: Animatable<Float, AnimationVector1D>) {
    word.animateTo(1f, tween(350))
}
