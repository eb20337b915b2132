/*
 * Binds the promo message to FormattedField, so each edit writes a copy of the shared ShopProfile
 * with the new promoText.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile

@Composable
internal fun BrandingPromoTextField(profileState: MutableState<ShopProfile>) {
    val promoText = profileState.value.promoText
    // The placeholder comes from Lang.t in Arabic or English, and its example wraps the discount
    // phrase in double asterisks.
    FormattedField(
        value = promoText,
        onChange = { profileState.value = profileState.value.copy(promoText = it) },
        ph = Lang.t(
            "مثال: القهوة الثانية **بنص السعر** اليوم",
            "e.g. Second coffee **half price** today",
        ),
    )
}
