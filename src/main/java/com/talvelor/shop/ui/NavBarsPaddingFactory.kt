package com.talvelor.shop.ui

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object NavBarsPaddingFactory {

    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        // Only the bottom of LocalBarsFix is applied; null falls back to navigation bar insets.
        return LocalBarsFix.current?.let {
            modifier.padding(bottom = it.calculateBottomPadding())
        } ?: modifier.navigationBarsPadding()
    }
}
