/*
 * Archives or restores an account and all its branches together, then reports the result in a
 * toast.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

/** Archives or restores an account together with all of its branches. */
suspend fun toggleArchive(account: RAccount, toast: ToastState) {
    try {
        // The account's own id comes first, followed by each branch id.
        val ids = listOf(account.id) + AdminStore.branches(account.id).map { it.id }
        // Every id gets the opposite of the account's current flag, so each branch ends up
        // matching the account. A failure partway leaves the earlier ids already saved.
        for (id in ids) AdminStore.save("x_talvelor_account", id, mapOf("x_archived" to !account.archived))
        // account.archived still holds the old value, so true here means it has just been
        // restored.
        toast.show(Lang.t(if (account.archived) "رجع للقائمة ✓" else "انتقل للأرشيف ✓", if (account.archived) "Back in the list ✓" else "Moved to the archive ✓"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
}
