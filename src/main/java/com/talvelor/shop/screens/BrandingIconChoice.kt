/*
 * Draws one tappable tile for a link icon choice, where ic.first is the key stored in the shared
 * ShopProfile and ic.second is what SF shows.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

@Composable
internal fun BrandingIconChoice(profileState: MutableState<ShopProfile>, ic: Pair<String, String>) {
    // The tile counts as selected only while the profile's linkIcon equals this pair's first
    // element.
    val selected = profileState.value.linkIcon == ic.first
    // The click lambda is remembered per ic and reads profileState.value when tapped, so copy
    // keeps other fields edited since.
    Box(
        Modifier.fillMaxWidth().height(48.dp).pressable(onClick = remember(ic) {
            { profileState.value = profileState.value.copy(linkIcon = ic.first) }
        }).clip(rr(12.dp)).background(if (selected) Brand.amber else Brand.page),
        contentAlignment = Alignment.Center,
    ) {
        // The content colour follows the same selected flag as the background.
        SF(ic.second, if (selected) Brand.amberInk else Brand.ink, size = 20.dp)
    }
}
