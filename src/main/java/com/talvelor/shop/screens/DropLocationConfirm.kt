package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.PickedPlace
import java.util.concurrent.CancellationException

/**
 * Confirm the current pin as a DROP-OFF location. Falls back to the
 * picked place's address when the user hasn't typed anything.
 */
suspend fun dropLocationConfirm(
    confirm: suspend (PickedPlace, String, String, String) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    place: MutableState<PickedPlace>,
    address: MutableState<String>,
    phone: MutableState<String>,
    receiver: MutableState<String>,
    error: MutableState<String>
) {
    busy.value = true
    try {
        // Only an empty string falls back; whitespace is kept as typed.
        val addr = address.value.ifEmpty { place.value.address }
        confirm(place.value, addr, phone.value, receiver.value)
        onDismiss()
    } catch (e: CancellationException) {
        // Rethrow so coroutine cancellation propagates instead of being shown as an error message.
        throw e
    } catch (e: Exception) {
        error.value = e.message.orEmpty()
    } finally {
        // Runs on success, failure and cancellation, so busy never stays set.
        busy.value = false
    }
}
