/*
 * Shows the action chips for one account inside a composable. Each chip either puts this account
 * into the shared editing state or passes saveAccountFields the scope, the toast, the account, a
 * one-entry field map and a confirmation text. Which chips appear depends on account.hasLogin, the
 * me flag and whether status is exactly "disabled".
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

import kotlinx.coroutines.CoroutineScope

/**
 * The account's action chips: edit, password link (only for accounts with a
 * login) and enable/disable, which is not offered on the signed-in account itself.
 */
internal class AccountButtons(
    private val account: RAccount,
    private val scope: CoroutineScope,
    private val me: Boolean,
    private val editing: MutableState<RAccount?>,
    private val toast: ToastState,
) {
    @Composable
    operator fun invoke() {
        // Edit saves nothing itself: it only writes this account into the shared editing state,
        // and it is shown for every account.
        ChipButton(Lang.t("تعديل", "Edit"), "pencil") { editing.value = account }
            if (account.hasLogin) {
                ChipButton(Lang.t("رابط كلمة المرور", "Password link"), "key") {
                    // The map holds the single key x_reset set to true, and the confirmation text
                    // is handed over for saveAccountFields to use.
                    saveAccountFields(scope, toast, account, mapOf("x_reset" to true),
                        Lang.t("أرسلنا الرابط", "Link sent"))
                }
            }
            if (!me) {
                // Any status other than exactly "disabled", including an unknown one, gets the
                // Disable chip, so the two status chips never appear together.
                if (account.status == "disabled") {
                    ChipButton(Lang.t("إعادة التفعيل", "Enable"), "arrow.uturn.backward") {
                        saveAccountFields(scope, toast, account, mapOf("x_status" to "active"),
                            Lang.t("تمت إعادة التفعيل", "Enabled"))
                    }
                } else {
                    // Disable is the only chip drawn with the Danger style, and its map writes the
                    // same "disabled" string that the check above compares against.
                    ChipButton(Lang.t("إيقاف", "Disable"), "nosign", ChipStyle.Danger) {
                        saveAccountFields(scope, toast, account, mapOf("x_status" to "disabled"),
                            Lang.t("تم الإيقاف", "Disabled"))
                    }
                }
            }
    }
}
