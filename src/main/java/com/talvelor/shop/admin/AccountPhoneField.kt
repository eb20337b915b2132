/*
 * Edits the account phone as free text with a phone keyboard.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.ui.RText

/** Phone text field. */
@Composable
fun AccountPhoneField(st: MutableState<RAccount>) {
    val phone = st.value.phone
    // The placeholder is only a hint, and typed text goes into the account unchecked.
    RText(value = phone, onChange = { st.value = st.value.copy(phone = it) },
        placeholder = "05X XXX XXXX", keyboardType = KeyboardType.Phone)
}
