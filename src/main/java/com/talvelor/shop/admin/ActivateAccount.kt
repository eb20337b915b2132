/*
 * Activates an account through AdminStore, then reloads the store and reports success or the error
 * message in a toast.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

import java.util.concurrent.CancellationException

// Settles the account's due invoice if it has one, otherwise marks the account active directly.
internal suspend fun activateAccount(account: RAccount, toast: ToastState) {
    // CancellationException is rethrown so coroutine cancellation still propagates; other failures
    // skip the reload and toast their message.
    try {
        val due = AdminStore.invoices.firstOrNull { it.accountId == account.id && it.status == "due" }
        if (due != null) AdminStore.save("x_talvelor_invoice", due.id, mapOf("x_status" to "paid", "x_method" to "transfer"))
        else AdminStore.save("x_talvelor_account", account.id, mapOf("x_status" to "active"))
        AdminStore.load()
        toast.show(Lang.t("تم التفعيل", "Activated"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) {
        toast.show(e.message ?: "")
    }
}
