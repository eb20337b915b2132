/*
 * Saves the star rating and trimmed note to the x_talvelor_review model through Odoo.shared, then
 * closes the dialog. busy is raised for the whole call and lowered again in finally. Any failure
 * other than cancellation puts its message into error instead of dismissing.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

/** Saves the review: updates the existing record if there is one, otherwise creates it. */
suspend fun rateTalvelorViewSubmit(
        onDismiss: () -> Unit,
        busy: MutableState<Boolean>,
        stars: MutableIntState,
        note: MutableState<String>,
        existing: MutableState<Int?>,
        error: MutableState<String>,
    ) {
        busy.value = true
        try {
            val v = mapOf("x_rating" to stars.intValue, "x_name" to note.value.trim(),
                "x_source" to "app")
            val id = existing.value
            if (id != null) Odoo.shared.call("x_talvelor_review", "write", listOf(listOf(id), v))
            else Odoo.shared.call("x_talvelor_review", "create", listOf(v))
            onDismiss()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, rather than being shown as a
            // save failure.
            throw e
        } catch (e: Exception) { error.value = e.message ?: "" }
        finally { busy.value = false }
    }
