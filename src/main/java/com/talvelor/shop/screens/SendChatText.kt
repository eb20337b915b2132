/*
 * Sends text on a chat thread by delegating to send.
 */
package com.talvelor.shop.screens

private suspend fun sendChatText(thread: ChatThread, text: String) { thread.send(text) }
