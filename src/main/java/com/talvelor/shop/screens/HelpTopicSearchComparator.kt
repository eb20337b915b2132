/*
 * Sorts scored pairs highest score first, because b's score is compared before a's.
 */
package com.talvelor.shop.screens

import kotlin.comparisons.compareValues

private class HelpTopicSearchComparator<T> : Comparator<Pair<T, Int>> {
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>): Int = compareValues(b.second, a.second)
}
