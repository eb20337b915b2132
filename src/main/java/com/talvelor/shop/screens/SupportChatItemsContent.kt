/*
 * Turns a list index into that item's content type using the given function.
 */
package com.talvelor.shop.screens

class ChatItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
