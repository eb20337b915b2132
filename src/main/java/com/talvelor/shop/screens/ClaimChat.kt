/*
 * Claims a chat thread by calling claim with true.
 */
package com.talvelor.shop.screens

suspend fun claimChat(thread: ChatThread) { thread.claim(true) }
