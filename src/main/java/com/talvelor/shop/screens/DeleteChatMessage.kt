package com.talvelor.shop.screens

/** Delete a single message. */
suspend fun deleteChatMessage(thread: ChatThread, id: Int) { thread.delete(id) }
