/*
 * Edits the account's notify setting through NotifyPicker, storing each choice by copying the
 * RAccount back into st.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.NotifyPicker

/** Notification picker. */
@Composable
fun AccountNotifyField(st: MutableState<RAccount>) {
    val notify = st.value.notify
    NotifyPicker(value = notify,
        onValue = { st.value = st.value.copy(notify = it) })
}
