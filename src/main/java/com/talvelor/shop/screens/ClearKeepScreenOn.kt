/*
 * Clears the window's keep-screen-on flag when a Compose disposable effect is disposed.
 */
package com.talvelor.shop.screens

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

@Suppress("FunctionName")
private class ClearKeepScreenOn(private val window: Window?) : DisposableEffectResult {
    /**
     * A null window makes disposal do nothing.
     */
    override fun dispose() { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
}
