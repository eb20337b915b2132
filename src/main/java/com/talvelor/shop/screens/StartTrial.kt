/*
 * Marks the "trial" busy state, starts a trial, reloads the account, then toasts whether it began
 * or was already used.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

suspend fun startTrial(store: ShopStore, toast: ToastState, busy: MutableState<String>) {
    busy.value = "trial"
    try {
        val status = store.request("start_trial")
        // Runs even for "trial-used", before the toast.
        store.reloadAccount()
        toast.show(
            if (status == "trial-used") Lang.t("استخدمت التجربة المجانية من قبل", "You’ve already used your free trial")
            else Lang.t("بدأت تجربتك المجانية 🎉", "Your free trial has started 🎉")
        )
    } catch (ex: Exception) {
        if (ex is CancellationException) throw ex
        toast.show(Lang.t("ما قدرنا نبدأ التجربة، حاول مرة ثانية", "Couldn’t start the trial, please try again"))
    } finally { busy.value = "" }
}
