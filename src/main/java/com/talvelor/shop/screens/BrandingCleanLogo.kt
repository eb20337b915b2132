package com.talvelor.shop.screens

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.LogoCleaner
import com.talvelor.shop.core.fitted

import kotlin.Pair

/**
 * Shrinks the picked logo, runs the logo cleaner on it and hands the original
 * and the cleaned version over for review.
 */
internal suspend fun cleanLogo(
    out: Bitmap,
    cleaningState: MutableState<Boolean>,
    reviewState: MutableState<Pair<Bitmap, Bitmap?>?>,
) {
    // Raised before the slow work so the screen can show progress; if the cleaner throws, it stays
    // raised.
    cleaningState.value = true
    val raw = out.fitted(900)
    val cleaned = LogoCleaner.clean(raw)
    cleaningState.value = false
    // The pair holds the shrunk original first and the cleaned version second, and is set only
    // after the cleaning flag drops.
    reviewState.value = raw to cleaned
}
