/*
 * Renders the demo start card. It checks whether the incoming modifier changed, then shows one
 * secondary card whose click records the demo tag through keep and calls openDemo with the scope,
 * store, busy and error states. Unlike the other cards, the remembered click depends on two
 * instances, store and scope, so a new value of either rebuilds it. The busy state also goes to
 * card, so the card and openDemo are handed the same MutableState.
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
import kotlinx.coroutines.CoroutineScope

internal class StartChooserDemoCard(
    private val store: ShopStore,
    private val scope: CoroutineScope,
    private val rememberChoice: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val wide: Boolean,
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(m: Modifier, `$composer`: Composer, `$changed`: Int) {
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "C120@6622L28,120@6436L214:StartChooser.kt#11xqiw")
        // An empty change state for m, with the bits worth 2 and 4 both zero, makes the composer
        // compare m with its slot and add 4 if it changed or 2 if it did not.
        if (`$changed` and 6 == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(m)) 4 else 2)
        }
        // The card is left untouched only when the composer is skipping and the value masked by 19
        // is exactly 18. For example, 2 and 4 both fail that test and redraw.
        if (`$changed` and 19 != 18 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1313592828,
                    `$changed`,
                    -1,
                    "com.talvelor.shop.screens.StartChooser.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StartChooser.kt:120)",
                )
            }
            // The click handler is remembered and rebuilt only when the store or scope changes.
            `$composer`.startReplaceGroup(-1182207515)
            sourceInformation(`$composer`, "CC(remember):StartChooser.kt#9igjgp")
            // A non-short-circuit or is used, so changedInstance runs for both store and scope on
            // every pass, even when the store check already reports a change.
            val changedInstance = `$composer`.changedInstance(store) or `$composer`.changedInstance(scope)
            var remembered = `$composer`.rememberedValue()
            if (changedInstance || remembered === Composer.Empty) {
                // keep is called before openDemo, so the demo tag is passed to keep before
                // openDemo starts with the shared scope.
                val click: () -> Unit = {
                    keep(store, rememberChoice, "demo")
                    openDemo(scope, store, busy, error)
                }
                `$composer`.updateRememberedValue(click)
                remembered = click
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            `$composer`.endReplaceGroup()
            // The flags passed on are (caller value shifted left 12, masked by 57344) OR 3078. For
            // example, 4 gives 16384 + 3078 = 19462.
            card(
                wide = wide,
                busy = busy,
                icon = "bell.and.waves.left.and.right.fill",
                title =
                    Lang.t(
                        "كاشير تجريبي",
                        "Demo cashier",
                    ),
                sub =
                    Lang.t(
                        "اعرض جَرس على العملاء بمحل تجريبي.",
                        "Show Jaras to customers with the demo shop.",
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
