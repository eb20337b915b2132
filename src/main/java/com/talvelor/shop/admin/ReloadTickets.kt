/*
 * Delegates to AdminStore.loadTickets and, being private, is callable only inside this file.
 */
package com.talvelor.shop.admin

private suspend fun reloadTickets() = AdminStore.loadTickets()
