/*
 * Puts an account on a seven-day trial by first voiding every invoice in AdminStore's invoice list
 * that belongs to the account and is still due, then saving the trial fields on the account
 * itself.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.startOfDay
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

/** Voids the account's due invoices, then puts the account on trial. */
suspend fun startTrial(account: RAccount, toast: ToastState) {
    // Cancellation is rethrown so the coroutine stops. Any other failure shows its message in the
    // toast. If the account save fails, the invoices voided before it stay void.
    try {
        val due = AdminStore.invoices.filter { it.accountId == account.id && it.status == "due" }.map { it.id }
        // The write is skipped when nothing is due, so no call is made with an empty id list.
        if (due.isNotEmpty()) Odoo.shared.call("x_talvelor_invoice", "write", listOf(due, mapOf("x_status" to "void")))
        // The trial end is the start of the day seven days from now, stored as a day value.
        AdminStore.save("x_talvelor_account", account.id, mapOf("x_status" to "trial", "x_mode" to "trial", "x_trial_used" to true, "x_trial_end" to Field.day(startOfDay(daysFromNow = 7))))
        toast.show(Lang.t("بدأت التجربة", "Trial started"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
}
