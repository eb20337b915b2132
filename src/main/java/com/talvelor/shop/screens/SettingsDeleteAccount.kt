package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.ShopStore

import java.util.concurrent.CancellationException

internal suspend fun deleteAccount(
    store: ShopStore,
    close: (() -> Unit)?,
    deleting: MutableState<Boolean>
) {
    deleting.value = true
    try {
        store.requestAccountDeletion()
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than swallowed by the general catch, so the coroutine
        // still stops.
        throw e
    } catch (e: Exception) {
        // a failed request leaves the page open so the user can try again
        deleting.value = false
        return
    }
    deleting.value = false
    close?.invoke()
}
