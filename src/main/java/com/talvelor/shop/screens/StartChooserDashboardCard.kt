/*
 * Gives the dashboard start card its content. The incoming modifier's change state decides whether
 * the pass redraws, and on a redraw one secondary card (primary = false) is shown. Its click
 * records the dashboard tag through keep and then sets StartChoice.Dashboard on the store. The
 * handler is stored in the composer so that card keeps getting one stable lambda until store
 * becomes a different instance. The wide and busy values, fixed at construction, go straight
 * through to card.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice

internal class StartChooserDashboardCard(
    private val store: ShopStore,
    private val rememberChoice: MutableState<Boolean>,
    private val wide: Boolean,
    private val busy: MutableState<Boolean>,
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(m: Modifier, `$composer`: Composer, `$changed`: Int) {
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "C123@7167L55,123@7005L217:StartChooser.kt#11xqiw")
        // With neither the 2 bit nor the 4 bit set, m has no known change state. composer.changed
        // compares it with the stored value and the result is folded in as 4 or 2.
        if (`$changed` and 6 == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(m)) 4 else 2)
        }
        // Masking with 19 and testing for 18 lets only a skipping pass with that exact pattern
        // skip. Any other value, such as 4 for a changed m, redraws the card.
        if (`$changed` and 19 != 18 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1380183899,
                    `$changed`,
                    -1,
                    "com.talvelor.shop.screens.StartChooser.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StartChooser.kt:123)",
                )
            }
            // The click handler is remembered and rebuilt only when the store changes.
            `$composer`.startReplaceGroup(-1182190048)
            sourceInformation(`$composer`, "CC(remember):StartChooser.kt#9igjgp")
            val changedInstance = `$composer`.changedInstance(store)
            var remembered = `$composer`.rememberedValue()
            // The lambda is built on the first pass, because the slot is still Composer.Empty, and
            // again after store changes. Otherwise the stored lambda is reused.
            if (changedInstance || remembered === Composer.Empty) {
                val click: () -> Unit = {
                    keep(store, rememberChoice, "dashboard")
                    store.setChoice(StartChoice.Dashboard)
                }
                `$composer`.updateRememberedValue(click)
                remembered = click
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            `$composer`.endReplaceGroup()
            // The shift and mask turn the caller's value 2 into 8192, and ORing with 3078 gives
            // 11270. Only the caller bits worth 2, 4 and 8 reach card.
            card(
                wide = wide,
                busy = busy,
                icon = "square.grid.2x2.fill",
                title =
                    Lang.t(
                        "لوحة المحل",
                        "Dashboard",
                    ),
                sub =
                    Lang.t(
                        "التقارير، الهوية، الفريق والفواتير.",
                        "Reports, branding, team and invoices.",
                    ),
                primary = false,
                modifier = m,
                onClick = onClick,
                `$composer` = `$composer`,
                `$changed` = `$changed` shl 12 and 57344 or 3078,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
