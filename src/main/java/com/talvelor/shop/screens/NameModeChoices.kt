/*
 * Offers three name-language options in BigChoices and stores the key of the picked one in the
 * shared profile's nameMode.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile

internal class NameModeChoices(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each Choice pairs a stored key (both, en or ar) with a Lang.t label and a name string
        // such as a.square. The list is rebuilt on every invocation.
        val list = listOf(
            com.talvelor.shop.ui.Choice("both", Lang.t("عربي وإنجليزي", "Arabic and English"), "character.bubble"),
            com.talvelor.shop.ui.Choice("en", Lang.t("إنجليزي فقط", "English only"), "a.square"),
            com.talvelor.shop.ui.Choice("ar", Lang.t("عربي فقط", "Arabic only"), "textformat"))
        val nameMode = p.value.nameMode
        // BigChoices receives the current key, and onPick writes a profile copy holding the newly
        // picked key.
        com.talvelor.shop.ui.BigChoices(list, nameMode, onPick = { p.value = p.value.copy(nameMode = it) })
    }
}
