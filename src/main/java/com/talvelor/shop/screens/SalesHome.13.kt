package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import kotlinx.coroutines.launch

// ── Live Demo — نفس عرض الموقع ────────────────────────────────────────────
@Composable
fun SalesShowcase(s: SalesStore) {
    // This scope is cancelled when SalesShowcase leaves the composition, which also stops any
    // cashier launch still running.
    val scope = rememberCoroutineScope()
    // remember keeps the flag across recompositions; without it every redraw would reset it to
    // false and close the demo.
    var open by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
        RCard {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SF("play.rectangle.fill", Brand.amber, 26.dp)
                Text(Lang.t("العرض للعميل", "Showcase for the customer"), style = brand(TS.Title3, FontWeight.Black))
            }
            Text(
                Lang.t(
                    "نفس عرض الموقع بالضبط: الشرائح، والكاشير والجوال الحقيقيين، وتخصيص العرض بشكل محل العميل.",
                    "Exactly the same showcase as the website: the slides, the real cashier and phone, and customising it with the customer’s brand."
                ),
                color = Brand.sub
            )
            // Only sets the flag; the demo appears on the next recomposition.
            PrimaryButton(Lang.t("ابدأ العرض", "Start the showcase"), icon = "play.fill", onClick = { open = true })
        }
        SoftButton(Lang.t("افتح الكاشير التجريبي الحقيقي", "Open the real demo cashier"), onClick = {
            scope.launch { openRealDemoCashier() }
        })
    }
    // The demo screen stays up only while open is true; its close callback resets the flag, so a
    // later Start press can show it again.
    if (open) {
        DemoWebScreen(onClose = { open = false })
    }
}
