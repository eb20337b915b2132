/*
 * Sets a thread's status to closed, then shows a confirming toast.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

suspend fun closeChat(thread: ChatThread, toast: ToastState) {
    thread.setStatus("closed")
    toast.show(Lang.t("أغلقنا المحادثة وطلبنا تقييم", "Closed. We asked them to rate us"))
}
