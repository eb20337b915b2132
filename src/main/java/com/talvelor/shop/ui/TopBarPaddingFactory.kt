package com.talvelor.shop.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TopBarPaddingFactory {

    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        // Only the top of LocalBarsFix is applied; null falls back to status bar insets.
        return LocalBarsFix.current?.let {
            modifier.padding(top = it.calculateTopPadding())
        } ?: modifier.statusBarsPadding()
    }
}
