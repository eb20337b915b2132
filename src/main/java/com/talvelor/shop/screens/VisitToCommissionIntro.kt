/*
 * Renders the heading and a one-line note that open the visit-to-commission steps, each chosen
 * through Lang.t.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy

/**
 * Runs in a ColumnScope, so the title and note stack vertically. The note overrides only the
 * colour and keeps the default style, while the heading uses Title3 with heavy weight.
 */
private val VisitToCommissionIntro: @Composable ColumnScope.() -> Unit = {
    Text(Lang.t("من الزيارة إلى العمولة", "From visit to commission"), style = brand(TS.Title3, heavy))
    Text(
        Lang.t("اتبع الخطوات بالترتيب. أهم شي: المحل لازم يشترك بكودك عشان العمولة تنحسب لك.",
            "Follow the steps in order. Most important: the shop must sign up with your code so the commission is yours."),
        color = Brand.sub,
    )
}
