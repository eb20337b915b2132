/*
 * Binds the receiver name text field in the delivery-location dialog to the receiver state, with a
 * localized placeholder.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

// يدير حقل اسم المستلم داخل نافذة مكان التسليم.
internal class DropLocationReceiverField(
    private val receiver: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        RText(
            value = receiver.value,
            onChange = remember { { value: String -> receiver.value = value } },
            placeholder = Lang.t("اسم اللي بيستلم", "Who will receive it"),
        )
    }
}
