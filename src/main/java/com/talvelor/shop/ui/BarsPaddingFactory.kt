package com.talvelor.shop.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object BarsPaddingFactory {

    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        // A non-null LocalBarsFix value replaces the system bar insets on every side.
        return LocalBarsFix.current?.let {
            modifier.padding(it)
        } ?: modifier.systemBarsPadding()
    }
}
