/*
 * Sorts map entries by value, largest first, by swapping the compareValues arguments.
 */
package com.talvelor.shop.admin

import kotlin.comparisons.compareValues

class EntryCountDescending<T> : Comparator<Map.Entry<Int, Int>> {
    override fun compare(a: Map.Entry<Int, Int>, b: Map.Entry<Int, Int>): Int = compareValues(b.value, a.value)
}
