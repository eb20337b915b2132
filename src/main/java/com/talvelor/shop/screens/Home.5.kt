package com.talvelor.shop.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.hasClearCorners
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

@Composable
fun TalvelorSidebar(
    selection: AppSection,
    select: (AppSection) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every child reads LocalDark as true whatever the app theme is, so the controls in this panel
    // draw their dark variants against the navy background.
    CompositionLocalProvider(LocalDark provides true) {
        val store = ShopStore
        Column(
            modifier = modifier
                .fillMaxHeight()
                .background(Brand.navy)
                .barsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Brand
            Row(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                BellMark(34.dp)
                Text(
                    Lang.t("جَرس", "Jaras"),
                    style = brand(TS.Title3, FontWeight.Black),
                    color = Color.White
                )
            }

            // Shop card
            Row(
                modifier = Modifier
                    .padding(horizontal = 14.dp)
                    .fillMaxWidth()
                    .clip(rr(16.dp))
                    .background(Color.White.copy(alpha = 0.07f))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A logo with clear corners is fitted with a small inset; an
                // opaque one is cropped to fill the tile. Decided once per bitmap.
                val logo = store.logo
                // The white tile sits behind the logo, so any clear pixels in a fitted logo show
                // white rather than navy.
                Box(
                    modifier = Modifier.size(46.dp).clip(rr(13.dp)).background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    if (logo != null) {
                        // Keyed on the bitmap instance, so the corner scan runs again only when a
                        // different logo object arrives, not on every recomposition.
                        val transparent = remember(logo) { logo.hasClearCorners() }
                        Image(
                            bitmap = logo.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize().padding(if (transparent) 5.dp else 0.dp),
                            contentScale = if (transparent) ContentScale.Fit else ContentScale.Crop
                        )
                    } else {
                        // With no logo, a storefront glyph fills the same 46 dp tile, so the card
                        // keeps its height and alignment.
                        SF("storefront.fill", Brand.navy, 22.dp)
                    }
                }
                // Weighted to take whatever width is left after the 46 dp tile and the 12 dp gap;
                // with maxLines = 1, a long shop name is cut short instead of pushing the card
                // wider.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(
                        store.shopName(),
                        style = brand(TS.Headline, heavy),
                        color = Color.White,
                        maxLines = 1
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The dot colour and the label below both read store.online, so they
                        // always agree.
                        Box(
                            modifier = Modifier.size(7.dp).clip(CircleShape)
                                .background(if (store.online) Brand.green else Brand.red)
                        )
                        Text(
                            if (store.online) Lang.t("متصل", "Online") else Lang.t("غير متصل", "Offline"),
                            style = brand(TS.Caption, FontWeight.SemiBold),
                            color = Color.White.copy(alpha = 0.7f)
                        )
                        Text("·", color = Color.White.copy(alpha = 0.4f))
                        Text(
                            if (store.isManager) Lang.t("مدير", "Manager") else Lang.t("موظف", "Staff"),
                            style = brand(TS.Caption, FontWeight.SemiBold),
                            color = Color.White.copy(alpha = 0.7f)
                        )
                    }
                }
            }

            // Branch switcher — right under the shop card.
            Box(modifier = Modifier.padding(horizontal = 14.dp).padding(top = 8.dp)) {
                BranchSwitcher(true)
            }

            // Grouped nav
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // This column is weighted inside the sidebar and scrolls on its own, so the brand
                // row, shop card and footer stay fixed while only the groups scroll.
                Box(modifier = Modifier.padding(horizontal = 4.dp).padding(bottom = 6.dp)) {
                    SwitchButtons()
                }
                // Each section belongs to exactly one group. If a section were listed twice, both
                // rows would highlight, and a selection in no list highlights nothing.
                SideGroup(
                    Lang.t("المحل", "Shop"),
                    listOf(AppSection.Overview, AppSection.Reports),
                    selection,
                    select
                )
                SideGroup(
                    Lang.t("الإدارة", "Manage"),
                    listOf(AppSection.Branding, AppSection.Team, AppSection.Branches, AppSection.Invoices),
                    selection,
                    select
                )
                SideGroup(
                    Lang.t("أخرى", "More"),
                    listOf(AppSection.Support, AppSection.Help, AppSection.Settings),
                    selection,
                    select
                )
            }

            // Footer
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(
                    modifier = Modifier
                        .pressable { Lang.toggle() }
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.08f))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    SF("globe", Color.White, 18.dp)
                    // The arguments are swapped compared with every other Lang.t call here, so the
                    // button shows the language a tap switches to rather than the current one.
                    Text(
                        Lang.t("English", "العربية"),
                        style = brand(TS.Subheadline, FontWeight.Bold),
                        color = Color.White
                    )
                }
                // Pushes the version label to the trailing edge, which is the left side when the
                // layout runs right to left.
                Spacer(Modifier.weight(1f))
                Text(
                    "v1.2.1",
                    style = brand(TS.Caption),
                    color = Color.White.copy(alpha = 0.4f)
                )
            }
        }
    }
}

@Composable
private fun SideGroup(
    title: String,
    sections: List<AppSection>,
    selection: AppSection,
    select: (AppSection) -> Unit
) {
    Column(modifier = Modifier.padding(bottom = 6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // uppercase() does not depend on the locale and leaves Arabic titles unchanged.
        Text(
            title.uppercase(),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            style = brand(TS.Caption2, FontWeight.Black),
            color = Color.White.copy(alpha = 0.45f)
        )
        // A row counts as selected by equality with selection, so only one row across all groups
        // is green at a time.
        sections.forEach { section ->
            val selected = section == selection
            // Clip comes before background so the green highlight is rounded. Pressable comes
            // before padding, so the whole padded row, not just the icon and text, takes the tap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(rr(12.dp))
                    .background(if (selected) Brand.green else Color.Transparent)
                    .pressable(onClick = { select(section) })
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                SF(
                    section.icon,
                    if (selected) Color.White else Color.White.copy(alpha = 0.7f),
                    18.dp
                )
                // Weighted so the label fills the row's width and a long label does not squeeze
                // the icon.
                Text(
                    section.label(),
                    modifier = Modifier.weight(1f),
                    style = brand(TS.Subheadline, FontWeight.Bold),
                    color = if (selected) Color.White else Color.White.copy(alpha = 0.86f)
                )
            }
        }
    }
}
