/*
 * Shows SupportChatView in staff mode for an RTicket, passing only the ticket's id.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import com.talvelor.shop.screens.SupportChatView

class TicketSupportChat(private val ticket: RTicket) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SupportChatView(ticket.id, isStaff = true)
    }
}
