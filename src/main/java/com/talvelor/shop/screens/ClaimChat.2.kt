package com.talvelor.shop.screens

private suspend fun claimChat(thread: ChatThread) {
    // Same claim call as unclaimChat, but with true instead of false.
    thread.claim(true)
}
