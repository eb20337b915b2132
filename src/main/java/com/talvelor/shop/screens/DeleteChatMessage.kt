package com.talvelor.shop.screens

/** Delete a single message. */
private suspend fun deleteChatMessage(thread: ChatThread, id: Int) { thread.delete(id) }
