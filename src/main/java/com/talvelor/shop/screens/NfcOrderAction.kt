/*
 * Sends the NFC stand order from an action row. Each click launches a coroutine in the
 * composition's scope that sets the caller-owned busy flag and calls order with owed. It closes
 * the sheet only if that call returns without throwing.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import com.talvelor.shop.core.Lang
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** Sends the NFC stand order for the owed count, then closes the sheet. */
@Composable
internal fun NfcOrderAction(
    order: suspend (Int) -> Unit,
    owed: Int,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    val scope = rememberCoroutineScope()
    OrderActionRow(
        label = Lang.t("اطلب ستاند NFC", "Order NFC stands"),
        onClick = {
            scope.launch {
                busy.value = true
                try {
                    order(owed)
                    onDismiss()
                } catch (e: Exception) {
                    // Rethrows cancellation so that leaving the composition stops the coroutine
                    // instead of showing an error.
                    if (e is CancellationException) throw e
                    error.value = e.message ?: ""
                } finally {
                    busy.value = false
                }
            }
        },
        busy = busy.value,
    )
}
