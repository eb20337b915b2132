/*
 * Binds the receiver phone text field in the delivery-location dialog to the phone state and shows
 * a phone keyboard.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

import com.talvelor.shop.ui.RText

// يدير حقل جوال المستلم داخل نافذة مكان التسليم.
internal class DropLocationPhoneField(
    private val phone: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        RText(
            value = phone.value,
            onChange = remember { { value: String -> phone.value = value } },
            placeholder = "05XXXXXXXX",
            keyboardType = KeyboardType.Phone,
        )
    }
}
