/*
 * Builds the action chips inside one sales person's card. Some chips put the account into a
 * caller-held MutableState (paying, showCom or editing) so the caller can respond to it. The
 * others call saveAccountFields with a one-entry field map and a toast message. Which chips appear
 * depends on paidAmount, hasLogin and status.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.ToastState

import kotlinx.coroutines.CoroutineScope

/** أزرار إجراءات المندوب داخل بطاقته. */
@Composable
internal fun PersonActions(
    account: RAccount,
    scope: CoroutineScope,
    toast: ToastState,
    paying: MutableState<RAccount?>,
    editing: MutableState<RAccount?>,
    showCom: MutableState<RAccount?>,
    paidAmount: Double,
) {
    // Shown only when this person is owed commission; tapping puts them in paying, to confirm it paid.
    if (paidAmount > 0) {
        ChipButton(
            Lang.t("دفعت له ", "Paid ") + Money.sar(paidAmount),
            icon = "checkmark", style = ChipStyle.Primary, onClick = { paying.value = account },
        )
    }
    // Always shown, whatever the status.
    ChipButton(
        Lang.t("العمولات", "Commission"),
        icon = "list.bullet", onClick = { showCom.value = account },
    )
    // The password link is offered only to accounts that have a login and are not disabled.
    if (account.hasLogin && account.status != "disabled") {
        ChipButton(
            Lang.t("رابط كلمة المرور", "Password link"),
            icon = "key.fill",
            onClick = {
                saveAccountFields(scope, toast, account, mapOf("x_pw_send" to "email"), Lang.t("أرسلنا الرابط", "Link sent"))
            },
        )
    }
    ChipButton(Lang.t("تعديل", "Edit"), icon = "pencil", onClick = { editing.value = account })
    // Exactly one of these two chips appears. A disabled account gets Turn on, which writes
    // x_status active, and any other status gets Turn off, which writes disabled.
    if (account.status == "disabled") {
        ChipButton(
            Lang.t("تفعيل", "Turn on"), icon = "arrow.uturn.backward",
            onClick = { saveAccountFields(scope, toast, account, mapOf("x_status" to "active"), Lang.t("تم", "Done")) },
        )
    } else {
        ChipButton(
            Lang.t("إيقاف", "Turn off"), icon = "nosign", style = ChipStyle.Danger,
            onClick = { saveAccountFields(scope, toast, account, mapOf("x_status" to "disabled"), Lang.t("تم", "Done")) },
        )
    }
}
