/*
 * Lists three ways a shop can sign up under the user's code, as bilingual bullets passed to
 * Bullets.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.talvelor.shop.core.Lang

/**
 * Must run inside a ColumnScope. The last entry covers a shop that signed up without the link and
 * must enter the code before its first payment.
 */
private val SignUpRoutes: @Composable ColumnScope.() -> Unit = {
    Bullets(listOf(
        Lang.t("سجّله بنفسك الحين من «أضف محل». كودك ينضاف تلقائياً.",
            "Sign them up yourself now from “Add a shop”. Your code is added automatically."),
        Lang.t("أرسل له رابطك (واتساب). الكود مقفول في الرابط.",
            "Send them your link (WhatsApp). The code is locked in the link."),
        Lang.t("لو سجّل بنفسه بدون رابطك: يكتب كودك في حسابه من صفحة «الاشتراك» قبل أول دفعة.",
            "If they signed up on their own: they type your code in their account under “Subscription” before their first payment."),
    ))
}
