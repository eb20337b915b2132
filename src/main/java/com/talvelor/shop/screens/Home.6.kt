package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/** The home screen: side menu on wide windows, bottom tab bar on narrow ones. */
@Composable
fun HomeView(mode: HomeMode) {
    // The selection lives here rather than in either layout, so crossing the 640dp width keeps the
    // chosen section.
    val wide = LocalWindowWidth.current >= 640.dp
    // An empty list from tabsFor falls back to defaultTabs, so the first() call below is not
    // handed an empty list from tabsFor.
    val tabs = remember(mode) { tabsFor(mode).takeIf { it.isNotEmpty() } ?: defaultTabs }
    // Only the first four tabs are kept; this list is recomputed only when tabs changes.
    val primaryTabs = remember(tabs) { tabs.take(4) }
    // Remembered without a key, so a later mode change keeps the current selection instead of
    // resetting to the new first tab.
    var selection by remember { mutableStateOf(primaryTabs.first()) }

    if (wide) {
        SplitHome(selection) { selection = it }
    } else {
        TabsHome(selection) { selection = it }
    }
}

@Composable
fun SplitHome(selection: AppSection, select: (AppSection) -> Unit) {
    Row(modifier = Modifier.fillMaxSize()) {
        TalvelorSidebar(selection = selection, select = select)
        SectionPage(sec = selection, go = select)
    }
}

@Composable
fun TabsHome(section: AppSection, select: (AppSection) -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The weight gives the page all height left over, which keeps the tab bar pinned at the
        // bottom.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            SectionPage(
                sec = section,
                go = select
            )
        }
        TalvelorTabBar(section, select)
    }
}

@Composable
private fun DashPage(
    title: String, subtitle: String, icon: String,
    rows: List<Triple<String, String, () -> Unit>>,
    toast: ToastState, showInlineConnection: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(top = 16.dp, start = 20.dp, end = 20.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty shop name shows "Shop" instead.
        Header(title, if (ShopStore.shopName.isEmpty()) "Shop" else ShopStore.shopName)

        if (showInlineConnection) {
            ConnectionPanel()
        }

        Column(
            modifier = Modifier.fillMaxWidth().widthIn(max = 680.dp)
                .applySurface(listShape, 0.65f).border(1.dp, Brand.glassBorder, listShape)
        ) {
            // Dividers go only between rows, never above the first; every row shares the same icon
            // and amber color.
            rows.forEachIndexed { i, (label, value, action) ->
                if (i > 0) HorizontalDivider(color = Brand.glassBorder)
                MenuRow(label, value, icon, Brand.amber, action)
            }
        }
    }
}

/** One row with a colored symbol icon, a label and its current value. */
@Composable
fun MenuRow(label: String, value: String, icon: String, color: Color, action: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().pressable(onClick = action)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier.size(30.dp).background(color.copy(alpha = 0.22f), rr(8.dp)),
            contentAlignment = Alignment.Center
        ) { SF(icon, color, 14.dp) }
        Text(
            label, modifier = Modifier.weight(1f),
            color = Brand.textPrimary, style = brand(TS.Callout, weight = FontWeight.Medium)
        )
        // An empty value shows no text, but the chevron still appears.
        if (value.isNotEmpty()) {
            Text(value, color = Brand.textSecondary,
                style = brand(TS.Subheadline, weight = FontWeight.Medium))
        }
        Icon(Icons.Outlined.ChevronRight, null, tint = Brand.textTertiary, modifier = Modifier.size(18.dp))
    }
}

/** A titled group of sidebar entries; shows nothing when none of its sections is enabled in the store. */
@Composable
private fun SideGroup(
    title: String,
    sections: List<AppSection>,
    selection: AppSection,
    onSelect: (AppSection) -> Unit
) {
    // Sections keep the order given by this group, not the order in the store.
    val visibleSections = sections.filter { it in ShopStore.sections }
    // Returning here also skips the title, so a group with nothing enabled leaves no empty header.
    if (visibleSections.isEmpty()) return

    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 4.dp),
        color = Color.White.copy(alpha = 0.4f),
        style = brand(TS.Caption2, heavy)
    )
    visibleSections.forEach { target ->
        val picked = selection == target
        // Clipping before the background gives the highlight its rounded corners; the press scale
        // applies to the whole row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pressable(scale = 0.98f, onClick = { onSelect(target) })
                .clip(rr(13.dp))
                .background(if (picked) Brand.amber else Color.Transparent)
                .padding(horizontal = 10.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // One foreground color serves both the icon and the title, so they switch together
            // when picked.
            val fg = if (picked) Brand.amberInk else Color.White.copy(alpha = 0.9f)
            Box(
                modifier = Modifier.size(32.dp)
                    .clip(rr(9.dp))
                    .background(if (picked) Brand.amberInk.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.08f)),
                contentAlignment = Alignment.Center
            ) { SF(target.icon, fg, 17.dp) }
            Text(
                text = target.title(),
                modifier = Modifier.weight(1f),
                color = fg,
                style = brand(TS.Body, weight = FontWeight.Bold)
            )
        }
    }
}
