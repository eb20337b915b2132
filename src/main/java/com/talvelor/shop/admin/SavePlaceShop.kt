/*
 * Writes the picked latitude and longitude onto the account record, then closes the sheet. The
 * busy flag is held while the save runs and cleared in finally; a failure leaves the sheet open
 * and puts the message in error.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState

import com.talvelor.shop.ui.PickedPlace

import java.util.concurrent.CancellationException

/** Save the chosen shop location + close. */
internal suspend fun savePlaceShop(account: RAccount, onDismiss: () -> Unit, busy: MutableState<Boolean>, point: MutableState<PickedPlace>, error: MutableState<String>) {
    busy.value = true
    try {
        AdminStore.save("x_talvelor_account", account.id, mapOf(
            "x_lat" to point.value.lat,
            "x_lng" to point.value.lng,
        ))
        onDismiss()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting it as a save error.
        throw e
    } catch (e: Exception) {
        error.value = e.message ?: ""
    } finally {
        busy.value = false
    }
}
