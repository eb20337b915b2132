/*
 * Binds the promo link to a URL input, so each edit writes a copy of the shared ShopProfile with
 * the new promoURL.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.RText

@Composable
internal fun BrandingPromoUrlField(profileState: MutableState<ShopProfile>) {
    val promoURL = profileState.value.promoURL
    RText(
        value = promoURL,
        onChange = { profileState.value = profileState.value.copy(promoURL = it) },
        placeholder = "https://",
        keyboardType = KeyboardType.Uri,
        ltr = true,
    )
}
