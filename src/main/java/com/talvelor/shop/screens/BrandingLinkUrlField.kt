/*
 * Binds a URL input to the profile's linkURL, so each edit writes a copy of the shared ShopProfile
 * with only that field changed.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.RText

@Composable
internal fun BrandingLinkUrlField(profileState: MutableState<ShopProfile>) {
    val linkURL = profileState.value.linkURL
    // Unlike the label field, this one asks for a URI keyboard and sets ltr.
    RText(
        value = linkURL,
        onChange = { profileState.value = profileState.value.copy(linkURL = it) },
        placeholder = "https://",
        keyboardType = KeyboardType.Uri,
        ltr = true,
    )
}
