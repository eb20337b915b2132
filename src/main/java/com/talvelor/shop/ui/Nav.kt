package com.talvelor.shop.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Simple in-app page stack: push adds a page, pop goes back. Purely local compose state.
 */
class Nav {
    class Entry(val id: Int, val content: @Composable () -> Unit)

    /**
     * Never reset, even by popToRoot, so each pushed entry gets a fresh id.
     */
    private var nextId = 1
    val stack = mutableStateListOf<Entry>()

    fun push(content: @Composable () -> Unit) {
        stack.add(Entry(nextId++, content))
    }

    fun pop() {
        // An empty stack is left as is.
        if (stack.isNotEmpty()) stack.removeAt(stack.lastIndex)
    }

    fun popToRoot() {
        stack.clear()
    }

    val depth: Int get() = stack.size
}
