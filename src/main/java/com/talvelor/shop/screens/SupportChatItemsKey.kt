/*
 * Turns a list index into that item's key; an index outside items throws.
 */
package com.talvelor.shop.screens

class ChatItemKey(
    val key: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
