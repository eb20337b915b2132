package com.talvelor.shop.admin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.NoticeBell
import com.talvelor.shop.screens.PageBar
import com.talvelor.shop.screens.isWide
import com.talvelor.shop.screens.localPageBar
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.pressable

// Number shown on a section's tab badge.
private fun count(s: AdminSection): Int = when (s) {
    AdminSection.Messages -> AdminStore.tickets.count { it.status == "open" }
    AdminSection.Shops -> AdminStore.shops.count { it.status == "new" }
    // Counts proposals whose follow-up is due, not all open proposals.
    AdminSection.Proposals -> AdminStore.proposals.count { it.followDue }
    AdminSection.Invoices -> AdminStore.invoices.count { it.isLate }
    AdminSection.Tablets -> AdminStore.tabletsToDo
    else -> 0
}

@Composable
fun AdminHome() {
    // Wide screens show a collapsible sidebar beside the active section; narrow screens show
    // the section above a bottom tab bar. Both load the AdminStore once and provide a page bar
    // carrying the notice bell.
    val wide = isWide()
    // Kept as a State object, not only delegated, so the notice bell can hand it to openNotice and
    // switch the section from inside a page bar.
    val selectionState = remember { mutableStateOf(AdminSection.Shops) }
    var selection by selectionState
    // Runs once per entry into composition; the loaded check skips a second load when AdminHome is
    // recomposed from scratch.
    LaunchedEffect(Unit) { if (!AdminStore.loaded) AdminStore.load() }
    val bell: @Composable () -> Unit = {
        NoticeBell { openNotice(selectionState, it) }
    }
    Box(Modifier.fillMaxSize().background(Brand.page)) {
        if (wide) {
            // Remembered inside the wide branch, so narrowing the window and widening it again
            // reopens the sidebar.
            var sidebarOpen by remember { mutableStateOf(true) }
            Row(Modifier.fillMaxSize()) {
                AnimatedVisibility(visible = sidebarOpen,
                    enter = slideInHorizontally(), exit = slideOutHorizontally()) {
                    AdminSidebar(selection) { selection = it }
                }
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // Keying on the section throws away the old NavHost, so switching sections
                    // always starts at that section's root page instead of a pushed page.
                    key(selection) {
                        NavHost {
                            CompositionLocalProvider(localPageBar provides PageBar({
                                // Toggles the sidebar from the section's page bar.
                                IconButton(onClick = { sidebarOpen = !sidebarOpen }) {
                                    SF("sidebar.left", Brand.amber, 22.dp)
                                }
                            }, bell)) {
                                FullSectionContent(selection)
                            }
                        }
                    }
                }
            }
        } else {
            val tabSections = listOf(AdminSection.Shops, AdminSection.Proposals, AdminSection.Invoices, AdminSection.Messages)
            // Sections without their own tab fall under "More".
            val tab = if (selection in tabSections) selection else AdminSection.Settings
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) {
                    // Every section without a tab maps to Settings, so moving between those
                    // sections keeps the same "More" NavHost and does not reset it.
                    key(tab) {
                        NavHost {
                            // Null where the wide layout passes the sidebar toggle; the narrow
                            // page bar carries only the bell.
                            CompositionLocalProvider(localPageBar provides PageBar(null, bell)) {
                                TabContent(tab)
                            }
                        }
                    }
                }
                // The bar itself: 60dp content band on the opaque card, above the nav-bar inset.
                Row(Modifier.fillMaxWidth().background(Brand.card)
                    .navBarsPadding()
                    .height(60.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    val tabs = tabSections.map { it to it.title() } + (AdminSection.Settings to Lang.t("المزيد", "More"))
                    for ((sec, label) in tabs) {
                        val active = sec == tab
                        // count returns 0 for Settings, so "More" never gets a badge, and the
                        // Tablets to-do count has no badge in this bar.
                        val n = count(sec)
                        // Tapping "More" selects Settings itself, not the section that was last
                        // open under it.
                        Column(Modifier.weight(1f).fillMaxHeight().pressable(pressedScale = 0.94f) { selection = sec },
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center) {
                            Box {
                                SF(if (sec == AdminSection.Settings) "ellipsis.circle.fill" else sec.icon,
                                    if (active) Brand.amber else Brand.sub, 24.dp)
                                // Shown only for a positive count, shifted past the icon's
                                // top-right corner.
                                if (n > 0) Text(n.toString(),
                                    style = brand(TS.Caption2, heavy), color = Color.White,
                                    modifier = Modifier.align(Alignment.TopEnd).offset(x = 10.dp, y = (-6).dp)
                                        .clip(CircleShape).background(Brand.red).padding(horizontal = 5.dp))
                            }
                            Text(label, color = if (active) Brand.amber else Brand.sub,
                                maxLines = 1,
                                style = brand(TS.Caption2, FontWeight.SemiBold))
                        }
                    }
                }
            }
        }
    }
}
