/*
 * Builds a click handler that stores the tapped message in menuFor.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

fun menuOpenAction(msg: ChatMsg, menuFor: MutableState<ChatMsg?>): () -> Unit = { menuFor.value = msg }
