/*
 * Binds a text input to name, writing each edit straight back into it.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.ui.RText

@Composable
internal fun MemberNameField(name: MutableState<String>) {
    RText(name.value, { name.value = it })
}
