/*
 * Groups status orders by account for Grouping operations such as eachCount, and each operation
 * iterates the source again.
 */
package com.talvelor.shop.admin

import kotlin.collections.Grouping

class StatusOrderGrouping(private val source: Iterable<StatusOrder>) : Grouping<StatusOrder, Any> {
    override fun sourceIterator(): Iterator<StatusOrder> = source.iterator()

    override fun keyOf(element: StatusOrder): Any = element.account
}
