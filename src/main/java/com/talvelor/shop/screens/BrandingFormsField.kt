/*
 * Binds a text field to the shared profile's displayEN, replacing the profile with a copy on each
 * edit so its other fields are kept.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.RText

/** Text field that edits the profile's displayEN name. */
@Composable
internal fun BrandingFormsField(profileState: MutableState<ShopProfile>) {
    val displayEN = profileState.value.displayEN
    // The remembered lambda reads profileState.value when called, so it copies the current
    // profile.
    val onChange = remember {
        { it: String -> profileState.value = profileState.value.copy(displayEN = it) }
    }
    RText(displayEN, onChange)
}
