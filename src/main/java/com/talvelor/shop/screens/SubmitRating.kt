package com.talvelor.shop.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState

/** Sends the customer's star rating and note for the chat. */
private suspend fun submitRating(
    thread: ChatThread, toast: ToastState, stars: MutableIntState, note: MutableState<String>,
) {
    // Reads star and note values at call time; thanks shows only if rate returns.
    thread.rate(stars.intValue, note.value)
    toast.show(Lang.t("شكراً لك!", "Thank you!"))
}
