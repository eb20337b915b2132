/*
 * Offers three logo-and-name display options in BigChoices and saves the picked key into the
 * shared profile's showMode.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile

internal class ShowModeChoices(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the keys logo_name, logo and name are stored; labels come from Lang.t with Arabic
        // and English text, and the list is rebuilt on each invocation.
        val list = listOf(
            com.talvelor.shop.ui.Choice("logo_name", Lang.t("الشعار والاسم", "Logo and name"), "photo.on.rectangle"),
            com.talvelor.shop.ui.Choice("logo", Lang.t("الشعار فقط", "Logo only"), "photo"),
            com.talvelor.shop.ui.Choice("name", Lang.t("الاسم فقط", "Name only"), "textformat.size"))
        val showMode = p.value.showMode
        // onPick replaces the whole profile with a copy whose only change is showMode.
        com.talvelor.shop.ui.BigChoices(list, showMode, onPick = { p.value = p.value.copy(showMode = it) })
    }
}
