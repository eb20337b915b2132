/*
 * Saves v to AdminStore under the member's id, or null when there is no member, then dismisses; a
 * failure sets error instead.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun saveMember(
    member: RMember?,
    v: Map<String, Any?>,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    busy.value = true
    try {
        AdminStore.save("x_talvelor_member", member?.id, v)
        onDismiss()
    } catch (e: CancellationException) {
        throw e // Cancellation is control flow, not a user-facing error.
    } catch (e: Exception) {
        error.value = e.message ?: ""
    } finally {
        // This runs after success, failure and cancellation alike, so busy never stays set.
        busy.value = false
    }
}
