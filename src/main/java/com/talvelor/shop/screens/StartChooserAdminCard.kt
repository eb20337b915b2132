/*
 * Supplies the content of the admin start card: it records whether the incoming modifier changed,
 * then either skips or draws one primary card whose click marks the admin choice on the store. The
 * click lambda is kept in the composer's slot table, so card receives the same lambda on each pass
 * while store is the same instance. wide, busy and rememberChoice are fixed at construction and
 * are not compared on recomposition.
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

internal class StartChooserAdminCard(
    private val store: ShopStore,
    private val rememberChoice: MutableState<Boolean>,
    private val wide: Boolean,
    private val busy: MutableState<Boolean>,
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(m: Modifier, `$composer`: Composer, `$changed`: Int) {
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "C119@6350L47,119@6190L207:StartChooser.kt#11xqiw")
        // When the bits worth 2 and 4 are both clear, the caller gave no change state for m, so
        // the composer compares m with its stored slot and records 4 if it differs or 2 if not.
        if (`$changed` and 6 == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(m)) 4 else 2)
        }
        // Work is skipped only on a skipping pass when the masked flags equal 18. For example, 18
        // skips to the group end, while 2 gives 2 and 4 gives 4, so both recompose.
        if (`$changed` and 19 != 18 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1181580291,
                    `$changed`,
                    -1,
                    "com.talvelor.shop.screens.StartChooser.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StartChooser.kt:119)",
                )
            }
            // The click handler is remembered and rebuilt only when the store changes.
            `$composer`.startReplaceGroup(-1182216200)
            sourceInformation(`$composer`, "CC(remember):StartChooser.kt#9igjgp")
            val changedInstance = `$composer`.changedInstance(store)
            var remembered = `$composer`.rememberedValue()
            if (changedInstance || remembered === Composer.Empty) {
                // keep runs before setChoice, so it sees the store before the admin choice is
                // applied.
                val click: () -> Unit = {
                    keep(store, rememberChoice, "admin")
                    store.setChoice(StartChoice.Admin)
                }
                `$composer`.updateRememberedValue(click)
                remembered = click
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            `$composer`.endReplaceGroup()
            // The caller's bits worth 2, 4 and 8 are shifted up 12 places, kept by the 57344 mask
            // and ORed with 3078. For example, 4 becomes 16384, and with 3078 added that gives
            // 19462.
            card(
                wide = wide,
                busy = busy,
                icon = "building.2.fill",
                title =
                    Lang.t(
                        "إدارة جَرس",
                        "Jaras admin",
                    ),
                sub =
                    Lang.t(
                        "المحلات، الفواتير، الزيارات والرسائل.",
                        "Shops, invoices, visits and messages.",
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
