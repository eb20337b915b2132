package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Save action of the sales place form: validates the input, then stores the place in the background.
private fun saveSalesPlace(
    scope: kotlinx.coroutines.CoroutineScope,
    placeState: MutableState<SalesPlace>,
    errorState: MutableState<String>,
    choiceState: MutableState<String>,
    otherState: MutableState<String>,
    busyState: MutableState<Boolean>,
    store: SalesStore,
    isNew: Boolean,
    onSaved: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Only the first blank field is reported, and nothing is saved.
    if (placeState.value.name.isBlank()) {
        errorState.value = Lang.t("اكتب اسم المحل", "Enter the shop name"); return
    }
    if (placeState.value.area.isBlank()) {
        errorState.value = Lang.t("اكتب المنطقة", "Enter the area"); return
    }
    // The "__other" choice stores the trimmed free text instead; any other choice is stored as is.
    val finalPlace = placeState.value.copy(
        category = if (choiceState.value == "__other") otherState.value.trim() else choiceState.value
    )
    busyState.value = true
    scope.launch {
        try {
            store.savePlace(finalPlace, isNew)
            onSaved(); onDismiss()
        } catch (e: CancellationException) {
            // Cancellation is passed on, not shown as an error
            throw e
        } catch (e: Exception) {
            // A failure with no message leaves an empty error.
            errorState.value = e.message ?: ""
        }
        // Reached after a successful save or a caught error; a rethrown cancellation skips this
        // reset.
        busyState.value = false
    }
}
