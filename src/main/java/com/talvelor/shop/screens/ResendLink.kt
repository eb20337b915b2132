/*
 * Marks the "mail" busy state, asks the store to resend a link, and toasts the account email only
 * on status "ok", otherwise a later-delivery message.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

suspend fun resendLink(store: ShopStore, toast: ToastState, busy: MutableState<String>) {
    busy.value = "mail"
    val status = try { store.request("resend_link") } catch (ex: Exception) {
        // Cancellation is rethrown so the coroutine stops; any other failure becomes status
        // "error".
        if (ex is CancellationException) throw ex
        "error"
    }
    toast.show(
        if (status == "ok") Lang.t("أرسلنا الإيميل لـ ", "Email sent to ") + store.account.email
        else Lang.t("بنرسله لك خلال دقائق", "We’ll send it within a few minutes")
    )
    busy.value = ""
}
