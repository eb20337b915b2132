/*
 * Turns every ActivityTheme style into a big choice. When one is picked, it hands onChange a copy
 * of the profile with laStyle set to that choice's id. The current laStyle marks the selection, so
 * the talvelor style matches only when the stored id is empty.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice

class LockScreenStyleChoices(
    private val profile: ShopProfile,
    private val onChange: (ShopProfile) -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
            // The "talvelor" style is stored as an empty id. Styles without a symbol fall back to a
            // bell.
            val options = ActivityTheme.styles.map { style ->
                Choice(
                    if (style == "talvelor") "" else style,
                    ActivityTheme.styleName(style),
                    ActivityTheme.symbol(style) ?: "bell.fill",
                )
            }
            // Keyed on onChange and profile so the callback is rebuilt when either changes;
            // otherwise a stale profile would be copied and could overwrite newer fields.
            val onStylePick = remember<(String) -> Unit>(onChange, profile) {
                {
                    onChange(profile.copy(laStyle = it))
                }
            }
            BigChoices(
                options,
                profile.laStyle,
                4,
                onStylePick,
            )
    }
}
