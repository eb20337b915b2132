/*
 * Sends the tablet order from an action row with the same busy, error and dismiss handling as the
 * NFC stand action, but takes the count from the per state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import com.talvelor.shop.core.Lang
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
internal fun TabletOrderAction(
    order: suspend (Int) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    per: MutableIntState,
    error: MutableState<String>,
) {
    val scope = rememberCoroutineScope()
    OrderActionRow(
        label = Lang.t("اطلب تابلت", "Order tablets"),
        onClick = {
            scope.launch {
                busy.value = true
                try {
                    // per is read inside the coroutine, so the sheet's value at click time is
                    // sent, not the one at composition.
                    order(per.intValue)
                    onDismiss()
                } catch (e: Exception) {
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
