/*
 * Binds a text field to the profile's linkLabel, so each edit replaces the shared ShopProfile with
 * a copy holding the new label and all other fields kept.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.RText

@Composable
internal fun BrandingLinkLabelField(profileState: MutableState<ShopProfile>) {
    val linkLabel = profileState.value.linkLabel
    RText(
        value = linkLabel,
        onChange = { profileState.value = profileState.value.copy(linkLabel = it) },
        placeholder = Lang.t("المنيو", "Our menu"),
    )
}
