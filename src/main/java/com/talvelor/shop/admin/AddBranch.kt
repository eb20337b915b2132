package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

/** Adds a branch with the given name to an account. */
suspend fun addBranch(account: RAccount, name: String, toast: ToastState) {
    try {
        AdminStore.addBranch(account, name)
        toast.show(Lang.t("تمت إضافة الفرع", "Branch added"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        toast.show(e.message ?: "")
    }
}
