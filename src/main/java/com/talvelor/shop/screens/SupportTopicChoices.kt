package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice

/** Card picker, three per row, for who the message is for; picking one sets the topic. */
@Composable
fun SupportTopicChoices(topics: List<String>, topicState: MutableState<String>) {
    // Each topic key serves as both the choice id and the stored topic; its name and icon derive
    // from it.
    BigChoices(
        topics.map { key -> Choice(key, topicName(key), topicIcon(key)) },
        topicState.value,
        3,
        { topicState.value = it }
    )
}
