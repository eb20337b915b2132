package com.talvelor.shop.core

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// --- Global app appearance. States: "system" | "light" | "dark".
// Persisted in Prefs. `mode` is observable so every theme-aware screen
// recomposes on a change. ---
object Appearance {
    var mode by mutableStateOf("system")
        private set

    /**
     * A missing pref falls back to "system". Any stored value other than "light" or "dark" also
     * resolves to the system theme in isDark().
     */
    fun init() { mode = Prefs.str("talvelor-theme") ?: "system" }

    /**
     * Not validated, and saved under the same key init() reads. An unrecognised string persists
     * and then behaves as "system".
     */
    fun set(m: String) { mode = m; Prefs.set("talvelor-theme", m) }

    /** Resolved dark-ness for the current mode (use inside an @Composable). */
    @Composable
    fun isDark(): Boolean = when (mode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }
}
