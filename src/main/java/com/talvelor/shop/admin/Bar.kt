/*
 * Immutable value holding a label, a count n and two boolean flags.
 */
package com.talvelor.shop.admin

data class Bar(val label: String, val n: Int, val now: Boolean, val future: Boolean)
