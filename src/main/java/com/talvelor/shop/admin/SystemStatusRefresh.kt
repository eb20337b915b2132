package com.talvelor.shop.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.Date

/**
 * Passes the page's five state holders unchanged to [systemStatusRun].
 */
internal suspend fun refreshSystemStatus(
    busy: MutableState<Boolean>,
    openTickets: MutableIntState,
    orders: MutableState<List<StatusOrder>>,
    checks: MutableState<List<Check>>,
    checkedAt: MutableState<Date?>,
) = systemStatusRun(busy, openTickets, orders, checks, checkedAt)
