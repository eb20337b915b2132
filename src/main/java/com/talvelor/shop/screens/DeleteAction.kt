/*
 * Builds a click handler that stores a message's id in deleteId.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState

fun deleteAction(msg: ChatMsg, deleteId: MutableState<Int?>): () -> Unit = { deleteId.value = msg.id }
