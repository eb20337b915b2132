/*
 * Asks the thread to send a reminder and, only once that returns, shows a localized confirmation
 * toast.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

suspend fun sendReminder(
    thread: ChatThread,
    toast: ToastState,
) {
    thread.remind()
    toast.show(
        Lang.t(
            "ذكّرنا فريق الدعم",
            "We reminded the support team",
        ),
    )
}
