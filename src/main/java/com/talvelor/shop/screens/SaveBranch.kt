/*
 * Sends a branch create or edit request through the store, reports a localized message, then
 * dismisses, with a busy flag held for the whole call.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore
import java.util.concurrent.CancellationException

suspend fun saveBranch(
    branch: ShopAccount?,
    store: ShopStore,
    name: String,
    done: (String) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    city: MutableState<String>,
    address: MutableState<String>,
    error: MutableState<String>
) {
    busy.value = true
    try {
        // A non-null branch means an edit keyed by its id; null means adding a new branch.
        if (branch != null) {
            store.branchRequest(
                "branch_edit",
                mapOf(
                    "id" to branch.id,
                    "name" to name,
                    "city" to city.value,
                    "address" to address.value
                )
            )
            done(Lang.t("تم الحفظ", "Saved"))
        } else {
            store.branchRequest(
                "add_branch",
                mapOf(
                    "name" to name,
                    "city" to city.value,
                    "address" to address.value
                )
            )
            done(Lang.t("تمت إضافة الفرع", "Branch added"))
        }
        // Reached only if the request returns without throwing, so a failure skips dismissal.
        onDismiss()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still cancels; other errors store their
        // message, or empty text if none.
        if (e is CancellationException) throw e; error.value = e.message ?: ""
    } finally {
        // Cleared on every exit path, including cancellation.
        busy.value = false
    }
}
