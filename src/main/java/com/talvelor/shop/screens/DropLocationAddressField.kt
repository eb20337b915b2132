/*
 * Binds the delivery-location address text field to the address state, with a localized
 * placeholder asking for district, street and a landmark.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

// يدير حقل العنوان داخل نافذة مكان التسليم.
internal class DropLocationAddressField(
    private val address: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        RText(
            value = address.value,
            onChange = remember { { value: String -> address.value = value } },
            placeholder = Lang.t("الحي، الشارع، علامة مميزة", "District, street, a landmark"),
        )
    }
}
