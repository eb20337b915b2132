/*
 * Lists AdminStore.admins as cards and tells AccountCard which one is the signed-in admin's own,
 * by matching the stored email without regard to case. Adding opens AccountFormView with role
 * "admin"; editing opens it with the account's own role. saveAccountFields is a shared helper: it
 * writes a field map on an account within the caller's scope and reports the outcome through the
 * caller's toast.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The service's admin accounts, with their password link and enable/disable chips. */
@Composable
fun AdminsPage() {
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    val editing = remember { mutableStateOf<RAccount?>(null) }
    val adding = remember { mutableStateOf(false) }
    val myEmail = Prefs.str("talvelor-email") ?: ""
    AdminScroll(AdminSection.Admins.title(), toast) {
        PageHeader(AdminSection.Admins.title())
        ChipButton(Lang.t("إضافة مدير", "Add admin"), "plus", ChipStyle.Primary) { adding.value = true }
        if (AdminStore.admins.isEmpty()) EmptyNote(Lang.t("ما فيه مدراء", "No admins"))
        for (a in AdminStore.admins) RCard {
            // AccountCard returns a composable lambda, which is called here with the card's scope
            // as receiver.
            AccountCard(a, a.email.equals(myEmail, ignoreCase = true), scope, editing, toast)(this)
        }
    }
    // A null account with role "admin" opens the form for a new admin.
    if (adding.value) AccountFormView(null, "admin", { adding.value = false })
    // Passing the account's own role makes the form show the fields for that role.
    editing.value?.let { a -> AccountFormView(a, a.role, { editing.value = null }) }
}

/** Saves [vals] on the account, then shows [msg] (or the error). */
internal fun saveAccountFields(scope: CoroutineScope, toast: ToastState, account: RAccount, vals: Map<String, Any>, msg: String) {
    // Runs in the caller's scope. Success shows msg; failure shows the exception's message
    // instead, or an empty toast if it has none.
    scope.launch {
        try {
            AdminStore.save("x_talvelor_account", account.id, vals)
            toast.show(msg)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
    }
}
