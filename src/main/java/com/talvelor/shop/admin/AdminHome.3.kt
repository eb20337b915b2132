package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

// The admin sidebar: a header with the brand mark and admin name, a scrolling
// list of grouped sections with badges, and a demo switch button at the bottom.
@Composable
fun AdminSidebar(selection: AdminSection, select: (AdminSection) -> Unit) {
    // Everything inside reads LocalDark as true whatever the app theme is, so shared pieces such
    // as Pill, SF and BellMark draw in their dark style on the navy panel.
    CompositionLocalProvider(LocalDark provides true) {
        Column(
            Modifier.width(290.dp).fillMaxHeight().background(Brand.navy).barsPadding()
        ) {
            Row(
                Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BellMark(34.dp)
                // The weight pushes the Admin pill to the far end of the header row.
                Text(
                    Lang.t("جَرس", "Jaras"),
                    Modifier.weight(1f),
                    color = Color.White,
                    style = brand(TS.Title3, FontWeight.Bold)
                )
                Pill(Lang.t("الإدارة", "Admin"), Brand.amber)
            }
            // The greeting strings end with a space, so the admin name follows without its own
            // separator.
            Text(
                Lang.t("أهلاً، ", "Hello, ") + ShopStore.adminName,
                Modifier.padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
                color = Color.White.copy(alpha = 0.7f),
                style = brand(TS.Subheadline, FontWeight.SemiBold)
            )
            // Weight before verticalScroll gives the list only the height left over, so the header
            // and the bottom switch button stay fixed and only the sections scroll.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Sections grouped under a caption each
                for ((group, sections) in listOf(
                    Lang.t("العملاء", "Customers") to listOf(
                        AdminSection.Shops, AdminSection.Status, AdminSection.Map,
                        AdminSection.Proposals, AdminSection.Messages, AdminSection.Reviews
                    ),
                    Lang.t("المال", "Money") to listOf(
                        AdminSection.Invoices, AdminSection.Tablets, AdminSection.Pricing,
                        AdminSection.Expenses, AdminSection.Reports
                    ),
                    Lang.t("أخرى", "More") to listOf(
                        AdminSection.Sales, AdminSection.Jobs, AdminSection.Admins, AdminSection.Settings
                    )
                )) {
                    // On the Arabic captions uppercase() changes nothing, because Arabic letters
                    // have no case; only the English captions change.
                    Text(
                        group.uppercase(),
                        Modifier.padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 4.dp),
                        color = Color.White.copy(alpha = 0.4f),
                        style = brand(TS.Caption2, heavy)
                    )
                    for (section in sections) {
                        val on = selection == section
                        // A badge shows only when this is above zero, so a zero or negative count
                        // shows no badge.
                        val n = count(section)
                        // Pressable comes before clip, so the whole rectangle takes taps.
                        // Background comes after clip so the amber fill gets rounded corners, and
                        // padding comes last so the fill also covers the padding.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .pressable(scale = 0.98f) { select(section) }
                                .clip(rr(13.dp))
                                .background(if (on) Brand.amber else Color.Transparent)
                                .padding(horizontal = 10.dp, vertical = 7.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // One tint serves both the icon and the title, so both switch to
                            // amberInk together when the row is selected.
                            val tint = if (on) Brand.amberInk else Color.White.copy(alpha = 0.9f)
                            Box(
                                Modifier
                                    .size(32.dp)
                                    .clip(rr(9.dp))
                                    .background(
                                        if (on) Brand.amberInk.copy(alpha = 0.12f)
                                        else Color.White.copy(alpha = 0.08f)
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                SF(section.icon, tint, 17.dp)
                            }
                            Text(
                                section.title(),
                                Modifier.weight(1f),
                                color = tint,
                                style = brand(TS.Body, FontWeight.Bold)
                            )
                            // Badge with the section's pending count
                            if (n > 0) {
                                // When the row is selected the badge swaps to amberInk on amber,
                                // because a red badge on the amber row would clash.
                                Text(
                                    n.toString(),
                                    Modifier
                                        .clip(CircleShape)
                                        .background(if (on) Brand.amberInk else Brand.red)
                                        .padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = if (on) Brand.amber else Color.White,
                                    style = brand(TS.Caption, heavy)
                                )
                            }
                        }
                    }
                }
            }
            // The minimum height keeps the button at least 44dp tall for taps. Clip goes before
            // background, so the faint fill has rounded corners while presses still cover the
            // unclipped area.
            Row(
                Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .pressable { ShopStore.choice = null }
                    .clip(rr(12.dp))
                    .background(Color.White.copy(alpha = 0.08f)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                SF("arrow.left.arrow.right", Color.White, 18.dp)
                Spacer(Modifier.width(6.dp))
                Text(
                    Lang.t("كاشير تجريبي أو تبديل", "Demo cashier or switch"),
                    color = Color.White,
                    style = brand(TS.Subheadline, FontWeight.Bold)
                )
            }
        }
    }
}
