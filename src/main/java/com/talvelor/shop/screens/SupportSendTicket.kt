package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

/** Sends the ticket to whoever the user picked, uploads any pending files to it
 *  (via [attachFiles]), clears the form, then opens the conversation. */
class SupportSendTicket(
    private val store: ShopStore,
    private val topicLabels: Map<String, String>,
    private val title: String,
    private val body: String,
    private val toast: ToastState,
    private val busyState: MutableState<Boolean>,
    private val topicState: MutableState<String>,
    private val filesState: MutableState<List<PendingFile>>,
    private val titleState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val nav: Nav,
    private val errorState: MutableState<String>
) {
    suspend operator fun invoke() {
        busyState.value = true
        try {
            // A topic with no entry in topicLabels is sent using the topic key itself as recipient.
            val recipient = topicLabels[topicState.value] ?: topicState.value
            val ticketId = store.sendTicket(recipient, title, body)
            // A non-positive id skips attaching and opening the chat, yet the form is still
            // cleared and the toast shown.
            if (ticketId > 0 && filesState.value.isNotEmpty()) {
                attachFiles(filesState.value, ticketId)
            }
            titleState.value = ""
            messageState.value = ""
            filesState.value = emptyList<PendingFile>()
            toast.show(Lang.t(
                "وصلتنا رسالتك، بنرد عليك هنا قريباً",
                "Message sent. We’ll reply here soon"
            ))
            // Land straight in the new conversation.
            if (ticketId > 0) openChat(nav, ticketId)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of showing up as a form error.
            throw e
        } catch (e: Exception) {
            errorState.value = e.message.orEmpty()
        } finally {
            busyState.value = false
        }
    }
}
