package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/**
 * For an existing member the field stays disabled, so email keeps its given value.
 */
@Composable
internal fun MemberEmailField(member: RMember?, email: MutableState<String>) {
    // The e-mail can only be entered when creating a new member.
    RText(email.value, { email.value = it }, "name@example.com",
        keyboardType = KeyboardType.Email, enabled = member == null)
}
