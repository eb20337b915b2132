/*
 * Renders a titled list of common sales objections, each with a suggested reply, for use inside a
 * Column. Every objection and reply goes to Lang.t as an Arabic text followed by an English one.
 * Each objection is paired with its reply using `to`, and forEach splits the pair back into q and
 * a. Each pair becomes its own card with clipped rounded corners, the page background, 12dp
 * padding and 4dp spacing between its two lines. The lambda extends ColumnScope, so it can only be
 * called inside a Column, where the cards stack under the title in list order.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.rr

// ── Objections. المعترضات ──
private val SalesObjections: @Composable ColumnScope.() -> Unit = {
    Text(Lang.t("ردود على الاعتراضات", "Handling objections"), style = brand(TS.Title3, heavy))
    listOf(
        Lang.t("عندنا بيجر", "We already have pagers") to Lang.t(
            "البيجر يضيع وينكسر ويحتاج صيانة. جرّب جَرس ٧ أيام مجاناً جنب البيجر وشوف الفرق.",
            "Pagers get lost, break and need upkeep. Try Jaras free for 7 days next to them and compare."),
        Lang.t("العملاء ما بيمسحون الرمز", "Customers won’t scan") to Lang.t(
            "المسح بالكاميرا العادية بدون تطبيق، أو يقرّب جواله من ملصق NFC مجاني لكل فرع.",
            "They scan with the normal camera, no app, or just tap the free NFC sticker (one per branch)."),
        Lang.t("غالي", "It’s expensive") to Lang.t(
            "أرخص من بيجر واحد يضيع كل شهر. وفيه سعر سنوي أوفر.",
            "Cheaper than one lost pager a month, and yearly billing saves more."),
        Lang.t("ما عندنا وقت نتعلم", "No time to learn it") to Lang.t(
            "الكاشير يكتب رقم الفاتورة ويضغط زر. ونجهزه لكم في نفس الزيارة.",
            "The cashier types the receipt number and taps one button. We set it up during the visit."),
    ).forEach { (q, a) ->
        Column(Modifier.fillMaxWidth().clip(rr(12.dp)).background(Brand.page).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The objection is wrapped in curly quotes and set heavy so it reads as the customer
            // speaking.
            Text("“$q”", style = brand(TS.Subheadline, heavy))
            // The reply uses the lighter sub colour with no heavy weight, which sets it apart from
            // the quoted objection above it.
            Text(a, style = brand(TS.Subheadline), color = Brand.sub)
        }
    }
}
