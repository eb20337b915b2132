/*
 * Springs the given animatable to 1, suspending until the motion settles.
 */
package com.talvelor.shop.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Bouncy pop (spring) to 1. */
suspend fun popAnimation(pop: Animatable<Float, AnimationVector1D>) {
    // A damping ratio below 1 overshoots past 1 before settling back.
    pop.animateTo(1f, spring(dampingRatio = 0.62f, stiffness = 180f))
}
