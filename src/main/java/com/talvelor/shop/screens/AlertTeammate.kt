/*
 * Calls or alerts a teammate through the chat thread, then shows a toast worded by ring.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

suspend fun alertTeammate(
    thread: ChatThread, mate: TeamMate, ring: Boolean, toast: ToastState,
) {
    // If this call throws, no toast is shown.
    thread.callTeammate(mate, ring)
    toast.show(
        if (ring) Lang.t("نرنّ جوال ${mate.name} الحين", "Ringing ${mate.name} now")
        else Lang.t("أرسلنا تنبيه لـ ${mate.name}", "Sent ${mate.name} an alert"),
    )
}
