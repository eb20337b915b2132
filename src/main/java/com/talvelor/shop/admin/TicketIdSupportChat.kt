/*
 * Shows SupportChatView in staff mode for a ticket known only by its numeric id.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import com.talvelor.shop.screens.SupportChatView

class TicketIdSupportChat(private val id: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SupportChatView(id, isStaff = true)
    }
}
