/*
 * Draws one channel tile and starts its send. busy holds the key of the channel being sent and is
 * empty when idle; every tile reads it to fade or show progress.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.BigTile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SendTile(t: Triple<String, String, String>, busy: MutableState<String>, scope: CoroutineScope, target: SendTarget, note: MutableState<String>, isError: MutableState<Boolean>) {
    Box(
        Modifier.fillMaxSize()
            .alpha(if (busy.value.isNotEmpty() && busy.value != t.first) 0.5f else 1f),
        contentAlignment = Alignment.TopStart,
    ) {
        // The sending tile shows an ellipsis icon; the email key is amber, the other keys green.
        BigTile(if (busy.value == t.first) "ellipsis" else t.second, t.third, Modifier.fillMaxSize(), if (t.first == "email") Brand.amber else Brand.green) {
            // Only one send at a time; taps while another send runs are ignored.
            if (busy.value.isEmpty()) {
                // busy is set before launching so that a second tap finds it non-empty.
                busy.value = t.first
                note.value = ""
                scope.launch { sendVia(target, t, isError, note, busy) }
            }
        }
    }
}
