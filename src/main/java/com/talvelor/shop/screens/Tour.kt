/*
 * Walks a shop owner through four fixed intro steps in a sheet, one step at a time, and records
 * completion in Prefs before calling onDone. The current step index lives in remembered state. The
 * main button advances that index until the last step. On the last step the main button runs the
 * same finish action that Skip and the sheet's second argument use.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF

/** The first-run tour of the dashboard, a few steps long. Finishing or skipping it writes
 *  `talvelor-tour-done`, so it is shown once. */
@Composable
fun TourView(onDone: () -> Unit) {
    // The list is rebuilt on every recomposition, so Lang.t picks each text in the current
    // language. Each Triple holds icon, title and body, and they are destructured below in that
    // order.
    val steps = listOf(
        Triple(AppSection.Overview.icon, Lang.t("أهلاً في لوحة محلك", "Welcome to your shop’s dashboard"),
            Lang.t("هنا تشوف طلبات اليوم واشتراكك وإعداداتك.", "Here you see today’s orders, your subscription and your settings.")),
        Triple(AppSection.Cashier.icon, Lang.t("الكاشير", "The cashier"),
            Lang.t("اكتب رقم الفاتورة، والعميل يصوّر الرمز ويوصله تنبيه لما يجهز طلبه.", "Type the receipt number; the customer scans the code and is told when the order is ready.")),
        Triple(AppSection.Branding.icon, Lang.t("هويتك", "Your branding"),
            Lang.t("شعارك وألوانك وإعلانك على جوال العميل وشاشته.", "Your logo, colours and ad on the customer’s phone and screen.")),
        Triple(AppSection.Help.icon, Lang.t("نحن معك", "We’re here"),
            Lang.t("المساعدة والتواصل معنا في القائمة دايماً.", "Help and a chat with us are always in the menu.")),
    )
    // Starts at 0 and only grows by one per tap. Growth stops at steps.size - 1 because the last
    // step finishes instead, so steps[step] never goes out of range.
    var step by remember { mutableIntStateOf(0) }
    // The flag is written before onDone runs, so the tour counts as done even if onDone removes
    // this view.
    val finish = { Prefs.set("talvelor-tour-done", true); onDone() }
    RSheet(null, finish) {
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        ) {
            val (icon, title, text) = steps[step]
            SF(icon, Brand.amber, 64.dp)
            Text(title, style = brand(TS.Title2, heavy), textAlign = TextAlign.Center)
            Text(text, color = Brand.sub, style = brand(TS.Body), textAlign = TextAlign.Center)
            // The counter is one-based: with four steps the first reads "1 / 4" and the last "4 /
            // 4".
            Text("${step + 1} / ${steps.size}", color = Brand.sub, style = brand(TS.Caption))
            // With four steps this is true only at index 3. There the label switches to the start
            // text and a tap calls finish instead of step++.
            val lastStep = step == steps.size - 1
            PrimaryButton(if (lastStep) Lang.t("يلا نبدأ", "Let’s start") else Lang.t("التالي", "Next")) {
                if (lastStep) finish() else step++
            }
            // Skip is hidden on the last step because the main button already finishes there.
            if (!lastStep) LinkButton(Lang.t("تخطّي", "Skip"), onClick = finish)
        }
    }
}
