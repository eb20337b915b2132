package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.topBarPadding

// Display-only screen with a gear button that opens the settings sheet
@Composable
fun DisplayOnly() {
    // Whether the settings sheet is open; starts closed.
    var state by remember { mutableStateOf(false) }
    KeepScreenOn()
    Box(Modifier.fillMaxSize().background(Brand.page)) {
        DisplayView()
        // Order matters: the outer padding offsets the button before clipping, and clip comes
        // before background so the tint fills a circle. pressable comes before the 12dp inner
        // padding, so it covers the whole circle, not only the icon.
        Box(modifier = Modifier
            .align(Alignment.TopEnd)
            .topBarPadding()
            .padding(top = 6.dp, end = 20.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(0.18f))
            .pressable { state = true }
            .padding(12.dp)
        ) {
            SF("gearshape.fill", Color.White.copy(0.7f), 22.dp)
        }
    }
    // The sheet stays composed only while state is true; its dismiss callback sets state back to
    // false to close it.
    if (state) RSheet(null, { state = false }) { SettingsOnly() }
}
