/*
 * Shows two bilingual tips for opening a shop visit, passed to Bullets as a list.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.talvelor.shop.core.Lang

/**
 * Each Lang.t call takes the Arabic text first and the English text second, so edit both together.
 */
private val VisitOpeningTips: @Composable ColumnScope.() -> Unit = {
    Bullets(listOf(
        Lang.t("أفضل وقت: بعيد عن الزحمة (الصبح بدري أو بعد الظهر).",
            "Best time: away from the rush (early morning or mid-afternoon)."),
        Lang.t("عرّف بنفسك إنك من جَرس، وقل الفايدة بجملة: «جوال العميل يصير هو البيجر».",
            "Say you’re from Jaras and give the benefit in one line: “the customer’s own phone becomes the pager”."),
    ))
}
