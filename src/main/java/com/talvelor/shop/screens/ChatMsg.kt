/*
 * Holds one chat message with optional attachment details; hasFile needs both a non-empty fileName
 * and a positive id, while isImage and isVideo check the type prefix of fileType.
 */
package com.talvelor.shop.screens

import java.util.Date

/** A chat message; [hasFile] tells whether a file is attached. */
data class ChatMsg(
    val id: Int, val text: String, val fromTalvelor: Boolean,
    val author: String, val created: Date?,
    val fileName: String = "", val fileType: String = "",
    val fileSize: Int = 0, val ownerId: Int = 0, val deleted: Boolean = false,
    val edited: Boolean = false,
) { val hasFile: Boolean get() = fileName.isNotEmpty() && id > 0
    /**
     * The default empty fileType makes both this and isVideo false.
     */
    val isImage: Boolean get() = fileType.startsWith("image/")
    val isVideo: Boolean get() = fileType.startsWith("video/") }
