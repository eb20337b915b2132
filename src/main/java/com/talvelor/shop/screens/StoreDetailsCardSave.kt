/*
 * Sends the shop, address and city values through the store's update_me request while the busy
 * flag is raised. It then reloads the account whether or not the request succeeded, and sets the
 * localized saved note only when the request did not throw.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore

import java.util.concurrent.CancellationException

internal suspend fun storeDetailsCardSave(
    store: ShopStore, busy: MutableState<Boolean>, shop: MutableState<String>,
    address: MutableState<String>, city: MutableState<String>, note: MutableState<String>,
) {
    var saved = false
    busy.value = true
    try {
        store.request("update_me", mapOf(
            "shop" to shop.value.trim(), "address" to address.value,
            "city" to city.value))
        // This flag is reached only after request returns normally, so a failed request leaves the
        // note unchanged.
        saved = true
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation from being swallowed by the generic catch below.
        throw e
    }
    catch (_: Exception) { /* failures are not shown as saved; the account is reloaded either way */ }
    store.reloadAccount()
    busy.value = false
    if (saved) note.value = Lang.t("تم الحفظ ✓", "Saved ✓")
}
