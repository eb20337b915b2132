package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

@Composable
fun MoreView() {
    val nav = LocalNav.current
    DashPage(Lang.t("المزيد", "More")) {
        SwitchButtons()
        Column(Modifier.fillMaxWidth().clip(rr(20.dp)).background(Brand.card)
            .border(1.dp, Brand.line, rr(20.dp)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The fixed list sets the menu order; the filter only drops sections absent from
            // ShopStore.sections and never reorders or adds any.
            val items = listOf(AppSection.Team, AppSection.Branches, AppSection.Invoices, AppSection.Support, AppSection.Help, AppSection.Settings).filter { ShopStore.sections.contains(it) }
            items.forEach { sec ->
                MenuRow(sec.icon, sec.title()) { nav.push { MoreSectionScreen(sec) } }
                // Settings is last in the fixed list, so its row alone gets no divider. The 60dp
                // inset starts the line past the 14dp padding, 34dp icon box and 14dp gap, about
                // 62dp.
                if (sec != AppSection.Settings) Box(Modifier.fillMaxWidth().padding(start = 60.dp).height(1.dp).background(Brand.line))
            }
        }
    }
}

@Composable
fun MenuRow(icon: String, title: String, subtitle: String? = null, tint: Color = Brand.amber, onClick: () -> Unit) {
    // pressable comes before padding, so the padded area is part of the tap target.
    Row(Modifier.fillMaxWidth().pressable(scale = 0.99f, onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(34.dp).clip(rr(10.dp)).background(tint), contentAlignment = Alignment.Center) { SF(icon, Brand.amberInk, 18.dp) }
        // The 1f weight pushes the optional subtitle and the chevron to the trailing edge.
        Text(title, style = brand(TS.Body, FontWeight.SemiBold), modifier = Modifier.weight(1f))
        if (subtitle != null) Text(subtitle, style = brand(TS.Subheadline), color = Brand.sub)
        SF("chevron.forward", Brand.sub, 16.dp)
    }
}
