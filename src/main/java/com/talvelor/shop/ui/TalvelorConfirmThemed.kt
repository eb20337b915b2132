package com.talvelor.shop.ui

import androidx.compose.runtime.Composable

/**
 * Outermost layer: TalvelorTheme wraps the animated dialog, and all seven arguments pass through
 * unchanged.
 */
internal class TalvelorConfirmThemed(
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
        TalvelorTheme(TalvelorConfirmAnimated(destructive, title, message, icon, confirm, onDismiss, action))
    }
}
