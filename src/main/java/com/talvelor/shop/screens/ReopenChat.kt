/*
 * Sets a thread's status back to open, then shows a confirming toast.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

suspend fun reopenChat(thread: ChatThread, toast: ToastState) {
    thread.setStatus("open")
    toast.show(Lang.t("أعدنا فتحها", "Reopened"))
}
