/*
 * Releases the claim on the thread by calling claim with false.
 */
package com.talvelor.shop.screens

suspend fun unclaimChat(thread: ChatThread) {
    thread.claim(false)
}
