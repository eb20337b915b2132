/*
 * Changes the account password on the server, signs in again with the new password, and dismisses
 * the screen on success. The busy flag stays set for the whole attempt and is cleared in finally.
 * Any failure puts a localized message into error.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Keychain
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import java.util.concurrent.CancellationException

internal suspend fun changePasswordSubmit(
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    oldPassword: MutableState<String>,
    newPassword: MutableState<String>,
    error: MutableState<String>,
) {
    busy.value = true
    // Marks whether the server accepted the change, so the catch block can tell a wrong old
    // password from a failed re-sign-in.
    var changed = false
    try {
        Odoo.shared.call(
            "res.users", "change_password",
            listOf(oldPassword.value, newPassword.value),
        )
        changed = true
        // Sign in again with the new password.
        val email = Prefs.str("talvelor-email") ?: ""
        ShopStore.signIn(email, newPassword.value, Keychain.load() != null)
        onDismiss()
    } catch (e: CancellationException) {
        // Rethrow cancellation so a cancelled coroutine is not reported as a wrong password.
        throw e
    } catch (_: Exception) {
        error.value = if (changed) {
            Lang.t("تم تغيير كلمة المرور، لكن تعذر تسجيل الدخول. يرجى تسجيل الدخول بكلمة المرور الجديدة", "Your password was changed, but signing in failed. Please sign in with your new password")
        } else {
            Lang.t("كلمة المرور الحالية غير صحيحة", "Your current password is wrong")
        }
    } finally {
        busy.value = false
    }
}
