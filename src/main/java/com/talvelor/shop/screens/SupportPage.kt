package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.ToastState

/** Contact us: a new message (topic, title, message, files), urgent help, and my conversations. */
@Composable
fun SupportPage() {
    val store = ShopStore
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    val topics = supportTopics.map { topicName(it) }
    val topic = remember { mutableStateOf(topics.first()) }
    val title = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val files = remember { mutableStateOf<List<PendingFile>>(emptyList()) }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val urgentOpen = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { store.loadTickets() }

    val body = SupportPageBody(store, urgentOpen, scope, nav, topics, topic, title, message, files, error, busy, toast)
    DashPage(AppSection.Support.title(), state = toast) { with(body) { invoke() } }

    // Urgent help: ringing flags the ticket urgent, which rings the team; the other button just sends it.
    val urgent: (Boolean) -> suspend (String, List<PendingFile>) -> Unit = { ring -> { text, picked ->
        val id = store.sendTicket(Lang.t("عاجل", "Urgent"), titleOf(text, Lang.t("دعم عاجل", "Urgent help")), text.trim(), urgent = ring)
        if (id > 0) { attachFiles(picked, id); openChat(nav, id) }
    } }
    if (urgentOpen.value) UrgentSupportSheet({ urgentOpen.value = false }, urgent(false), urgent(true))
}

/** The cashier's chat page: the shop's support page. */
@Composable
fun ProviderChatPage() = SupportPage()
