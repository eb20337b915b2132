package com.talvelor.shop.ui

/** Generic selectable choice: id is the stored value, title/icon the displayed label. */
data class Choice<T>(
    val id: T,
    val title: String,
    val icon: String? = null,
    val subtitle: String? = null,
)
