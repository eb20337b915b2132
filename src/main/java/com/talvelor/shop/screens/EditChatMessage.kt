package com.talvelor.shop.screens

/** Edits a message in the thread. */
class EditChatMessage(
    private val thread: ChatThread,
    private val eid: Int,
    private val text: String,
) : suspend () -> Unit {
    /**
     * This has the suspend () -> Unit shape that the support screen's runner accepts.
     */
    override suspend fun invoke() {
        thread.edit(eid, text)
    }
}
