/*
 * Writes each edit into the name state; RText's third argument comes from Lang.t given Arabic and
 * English example text.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

@Composable fun OfferNameField(name: MutableState<String>) {
    RText(name.value, { name.value = it },
        Lang.t("مثال: عرض الافتتاح", "e.g. Opening offer"))
}
