/*
 * Provides the cashier start card for a caller that passes in a modifier. From the modifier's
 * change state it decides whether to recompose, then renders one primary card. The card's click
 * calls keep with the cashier tag and then sets StartChoice.Cashier on the store. The click lambda
 * sits in a replace group with a fixed key, so its remembered slot is found again on each pass,
 * and only a different store instance makes it get rebuilt.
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

internal class StartChooserCashierCard(
    private val store: ShopStore,
    private val rememberChoice: MutableState<Boolean>,
    private val wide: Boolean,
    private val busy: MutableState<Boolean>,
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(m: Modifier, `$composer`: Composer, `$changed`: Int) {
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "C122@6915L51,122@6728L238:StartChooser.kt#11xqiw")
        // A caller that leaves the bits worth 2 and 4 clear has sent no change state for m. The
        // composer then checks m against its slot and sets 4 for changed or 2 for unchanged.
        if (`$changed` and 6 == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(m)) 4 else 2)
        }
        // Only a skipping pass whose masked flags equal 18 skips. For example, an unchanged m
        // recorded as 2 still gives 2 after the mask, so it recomposes.
        if (`$changed` and 19 != 18 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1020769562,
                    `$changed`,
                    -1,
                    "com.talvelor.shop.screens.StartChooser.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StartChooser.kt:122)",
                )
            }
            // The click handler is remembered and rebuilt only when the store changes.
            `$composer`.startReplaceGroup(-1182198116)
            sourceInformation(`$composer`, "CC(remember):StartChooser.kt#9igjgp")
            val changedInstance = `$composer`.changedInstance(store)
            var remembered = `$composer`.rememberedValue()
            // On the first pass, rememberedValue returns Composer.Empty, which forces the lambda
            // to be built even though store has not changed.
            if (changedInstance || remembered === Composer.Empty) {
                val click: () -> Unit = {
                    keep(store, rememberChoice, "cashier")
                    store.setChoice(StartChoice.Cashier)
                }
                `$composer`.updateRememberedValue(click)
                remembered = click
            }
            // The slot holds an untyped value, and this group only ever writes a () -> Unit there,
            // so the cast restores the lambda's type.
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            `$composer`.endReplaceGroup()
            // Here 8 maps to 32768 under the 12-place shift and the 57344 mask, and ORing with
            // 3078 gives 35846 for card.
            card(
                wide = wide,
                busy = busy,
                icon = "bell.and.waves.left.and.right.fill",
                title =
                    Lang.t(
                        "الكاشير",
                        "Cashier",
                    ),
                sub =
                    Lang.t(
                        "أدخل الطلبات واضغط جاهز يرنّ جوال العميل.",
                        "Enter orders and tap Ready to ring the customer.",
                    ),
                primary = true,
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
