/*
 * Binds a shared title state to a single RText, with the extra text chosen by Lang.t from Arabic
 * and English variants.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

class TitleFieldSlot(private val title: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RText(title.value, { title.value = it }, Lang.t("مثال: تحديث جديد لقمر", "e.g. A new Qamar update"))
    }
}
