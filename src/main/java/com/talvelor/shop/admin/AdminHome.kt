/*
 * Builds the admin area's shell and the shared pieces its pages use. AdminHome keeps the chosen
 * AdminSection in one MutableState and shows it through AdminPage, either beside a collapsible
 * sidebar on wide screens or above a bottom tab bar on narrow ones. That state is written from
 * sidebar and tab taps, from the notice bell through openNotice, and from AdminTaskCenter, whose
 * key a LaunchedEffect consumes and then clears. AdminHome also starts AdminStore.load, and
 * AdminScroll reads the store's loaded, loading and error flags to decide between a loader and
 * page content. The remaining composables are building blocks for admin pages: filter chips, a
 * stat grid, chip buttons, a date field with a UTC-aware picker, and a form sheet.
 */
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
import androidx.compose.ui.text.style.TextAlign
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.NoticeBell
import com.talvelor.shop.screens.PageBar
import com.talvelor.shop.screens.isWide
import com.talvelor.shop.screens.LocalPageBar
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.pressable
import androidx.compose.foundation.border
import androidx.compose.runtime.MutableState
import com.talvelor.shop.screens.DashPage
import com.talvelor.shop.screens.MenuRow
import com.talvelor.shop.screens.SettingsPage
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.rr
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.barsPadding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.ToastState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.unit.sp
import com.talvelor.shop.ui.Grid
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import com.talvelor.shop.screens.ToggleRow
import com.talvelor.shop.ui.DateText
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.widthIn
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.TopBar

// Number shown on a section's tab badge.
private fun count(s: AdminSection): Int = when (s) {
    // Badges are recomputed from AdminStore's lists on each composition that calls this. Messages
    // counts tickets whose status is "open", Shops counts shops whose status is "new", and
    // Proposals and Invoices count flagged items. Any section without a branch, including
    // Settings, gets 0, so the "More" tab never shows a badge.
    AdminSection.Messages -> AdminStore.tickets.count { it.status == "open" }
    AdminSection.Shops -> AdminStore.shops.count { it.status == "new" }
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
    // The selection is held as a MutableState object rather than only a delegated var, so
    // openNotice can be handed the state itself and write it through setSection. The first screen
    // is Shops.
    val selectionState = remember { mutableStateOf(AdminSection.Shops) }
    var selection by selectionState
    // Keyed on Unit, so this runs once while AdminHome stays composed. The loaded check keeps a
    // second AdminHome from reloading a store that is already filled.
    LaunchedEffect(Unit) { if (!AdminStore.loaded) AdminStore.load() }
    // A section asked for through AdminTaskCenter.open opens here, once.
    LaunchedEffect(AdminTaskCenter.key) {
        // The key is matched against each section's raw value. An unknown key matches nothing and
        // leaves the selection unchanged.
        AdminTaskCenter.key?.let { k -> AdminSection.entries.firstOrNull { it.raw == k }?.let { selection = it } }
        // Resetting to null lets the same key be requested again later: open("x") after a previous
        // "x" is then a change from null, so the effect restarts. The null write also restarts the
        // effect once, and that pass does nothing.
        AdminTaskCenter.key = null
    }
    // A single bell lambda is shared by both layouts' page bars. A tapped notice is routed through
    // openNotice into the same selection state.
    val bell: @Composable () -> Unit = {
        NoticeBell { openNotice(selectionState, it) }
    }
    Box(Modifier.fillMaxSize().background(Brand.page)) {
        if (wide) {
            // Remembered inside the wide branch, so switching to the narrow layout drops this
            // value, and the sidebar reopens on the next return to wide.
            var sidebarOpen by remember { mutableStateOf(true) }
            Row(Modifier.fillMaxSize()) {
                AnimatedVisibility(visible = sidebarOpen,
                    enter = slideInHorizontally(), exit = slideOutHorizontally()) {
                    AdminSidebar(selection) { selection = it }
                }
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // Keying on the selection throws away whatever NavHost and the page remembered
                    // whenever another section is chosen, so each section starts at its root page.
                    key(selection) {
                        NavHost {
                            // The first PageBar argument is the sidebar toggle button, and the
                            // second is the shared bell. The narrow layout passes null in that
                            // first slot, because it has no sidebar.
                            CompositionLocalProvider(LocalPageBar provides PageBar({
                                // Toggles the sidebar from the section's page bar.
                                IconButton(onClick = { sidebarOpen = !sidebarOpen }) {
                                    SF("sidebar.left", Brand.amber, 22.dp)
                                }
                            }, bell)) {
                                AdminPage(selection)
                            }
                        }
                    }
                }
            }
        } else {
            // Only these four sections get their own tab. For example, when a notice selects
            // Tablets, tab becomes Settings, so the "More" tab is the one highlighted.
            val tabSections = listOf(AdminSection.Shops, AdminSection.Proposals, AdminSection.Invoices, AdminSection.Messages)
            // Sections without their own tab fall under "More".
            val tab = if (selection in tabSections) selection else AdminSection.Settings
            Column(Modifier.fillMaxSize()) {
                // weight(1f) gives the content all the height left over after the fixed bar below.
                Box(Modifier.weight(1f)) {
                    key(tab) {
                        NavHost {
                            CompositionLocalProvider(LocalPageBar provides PageBar(null, bell)) {
                                AdminTabContent(tab)
                            }
                        }
                    }
                }
                // The bar itself: 60dp content band on the opaque card, above the nav-bar inset.
                Row(Modifier.fillMaxWidth().background(Brand.card)
                    .navBarsPadding()
                    .height(60.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The fifth tab is Settings with a "More" label rather than its own title. Its
                    // icon is swapped further down.
                    val tabs = tabSections.map { it to it.title() } + (AdminSection.Settings to Lang.t("المزيد", "More"))
                    for ((sec, label) in tabs) {
                        val active = sec == tab
                        val n = count(sec)
                        // Tapping a tab writes the section itself, so tapping "More" selects
                        // Settings.
                        Column(Modifier.weight(1f).fillMaxHeight().pressable(scale = 0.94f) { selection = sec },
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center) {
                            Box {
                                SF(if (sec == AdminSection.Settings) "ellipsis.circle.fill" else sec.icon,
                                    if (active) Brand.amber else Brand.sub, 24.dp)
                                // The count is drawn as a red pill offset 10dp right and 6dp up
                                // from the icon's top-end corner. It is shown only when the count
                                // is positive.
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

/**
 * Reads the section held in the shared state.
 */
internal fun currentSection(state: MutableState<AdminSection>): AdminSection = state.value

/** Opens an admin section by its key ([AdminSection.raw]) in the AdminHome on screen. */
object AdminTaskCenter {
    /**
     * Held in snapshot state, so a write from anywhere restarts AdminHome's LaunchedEffect. If no
     * AdminHome is on screen, the key waits until one is composed, and that AdminHome's first
     * effect applies it.
     */
    var key by mutableStateOf<String?>(null)
    /**
     * Only stores the key. The switch happens when AdminHome's effect next runs.
     */
    fun open(key: String) { this.key = key }
}

/**
 * Writes the shared selection state. openNotice and sectionSelected both go through here.
 */
internal fun setSection(state: MutableState<AdminSection>, section: AdminSection) { state.value = section }

// Opens the section named by a notice key such as "admin:tablets"; unknown keys open Shops.
private fun openNotice(state: MutableState<AdminSection>, notice: String) {
    // removePrefix strips "admin:" only when it is present, so "tablets" and "admin:tablets" both
    // open Tablets. "support" and "messages" both lead to Messages.
    val section = when (notice.removePrefix("admin:")) {
        "support" -> AdminSection.Messages
        "tablets" -> AdminSection.Tablets
        "status" -> AdminSection.Status
        "messages" -> AdminSection.Messages
        "invoices" -> AdminSection.Invoices
        "reports" -> AdminSection.Reports
        else -> AdminSection.Shops
    }
    setSection(state, section)
}

@Composable
fun AdminPage(s: AdminSection) {
    // Maps a section to its page composable. The wide layout and AdminMoreView's pushes both
    // render pages through this one switch.
    when (s) {
        AdminSection.Messages -> MessagesAdminPage()
        AdminSection.Shops -> ShopsAdminPage()
        AdminSection.Proposals -> ProposalsPage()
        AdminSection.Invoices -> InvoicesAdminPage()
        AdminSection.Tablets -> TabletOrdersAdminPage()
        AdminSection.Status -> SystemStatusPage()
        AdminSection.Map -> AdminMapPage()
        AdminSection.Pricing -> PricingOffersPage()
        AdminSection.Expenses -> ExpensesPage()
        AdminSection.Reports -> AdminReportsPage()
        AdminSection.Reviews -> ReviewsAdminPage()
        AdminSection.Sales -> SalesTeamPage()
        AdminSection.Jobs -> JobsAdminPage()
        AdminSection.Admins -> AdminsPage()
        AdminSection.Settings -> SettingsPage()
    }
}

@Composable
fun AdminMoreView() {
    // Taken from LocalNav, so each row pushes onto the navigator of whichever NavHost encloses
    // this view.
    val nav = LocalNav.current
    DashPage(Lang.t("المزيد", "More")) {
        Column(
            Modifier.fillMaxWidth()
                .clip(rr(20.dp))
                .background(Brand.card)
                .border(1.dp, Brand.line, rr(20.dp))
        ) {
            // Covers the sections that have no narrow-screen tab, in the order they are listed.
            // Settings is last.
            val items = listOf(
                AdminSection.Tablets,
                AdminSection.Pricing,
                AdminSection.Sales,
                AdminSection.Jobs,
                AdminSection.Status,
                AdminSection.Map,
                AdminSection.Reviews,
                AdminSection.Expenses,
                AdminSection.Reports,
                AdminSection.Admins,
                AdminSection.Settings,
            )
            // Each row pushes the section's page onto the current navigator rather than changing
            // AdminHome's selection, so Back returns to this list.
            items.forEach { section ->
                MenuRow(section.icon, section.title()) { nav.push { AdminPage(section) } }
                // A 1dp divider, inset 60dp from the start, goes after each row except the last
                // one, Settings, so the card ends without a trailing line.
                if (section != AdminSection.Settings) {
                    Box(Modifier.fillMaxWidth().padding(start = 60.dp).height(1.dp).background(Brand.line))
                }
            }
        }
    }
}

/**
 * Routes a section choice through setSection.
 */
private fun sectionSelected(section: AdminSection, state: MutableState<AdminSection>) {
    setSection(state, section)
}

/**
 * Read and write a Boolean held in a MutableState.
 */
private fun setFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun flag(state: MutableState<Boolean>): Boolean = state.value

// The admin sidebar: a header with the brand mark and admin name, a scrolling
// list of grouped sections with badges, and a demo switch button at the bottom.
@Composable
fun AdminSidebar(selection: AdminSection, select: (AdminSection) -> Unit) {
    // Marks the whole sidebar as dark for any descendant that reads LocalDark, whatever the app's
    // own theme is.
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
                Text(
                    Lang.t("جَرس", "Jaras"),
                    Modifier.weight(1f),
                    color = Color.White,
                    style = brand(TS.Title3, FontWeight.Bold)
                )
                Pill(Lang.t("الإدارة", "Admin"), Brand.amber)
            }
            Text(
                Lang.t("أهلاً، ", "Hello, ") + ShopStore.adminName,
                Modifier.padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
                color = Color.White.copy(alpha = 0.7f),
                style = brand(TS.Subheadline, FontWeight.SemiBold)
            )
            // weight(1f) with verticalScroll keeps the header above and the switch button below in
            // place while only the grouped list scrolls.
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
                    // Group captions are upper-cased at display time. Arabic text has no case, so
                    // only the English captions change.
                    Text(
                        group.uppercase(),
                        Modifier.padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 4.dp),
                        color = Color.White.copy(alpha = 0.4f),
                        style = brand(TS.Caption2, heavy)
                    )
                    for (section in sections) {
                        // Highlighting compares against the selection passed in, so the sidebar
                        // shows whatever AdminHome currently holds, including sections chosen from
                        // a notice.
                        val on = selection == section
                        val n = count(section)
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
                            // A selected row inverts its palette: ink on an amber background
                            // instead of light text on navy. The icon box and badge below follow
                            // the same switch.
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
                                // On a selected row the badge swaps to amberInk with amber text,
                                // so it still shows against the row's amber background.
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
            // Tapping this row sets ShopStore.choice to null. AdminHome itself does not read that
            // value.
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

// Admin page frame: shows the store error, a loader while the first load runs, else the content.
@Composable fun AdminScroll(title: String, state: ToastState? = null, actions: @Composable RowScope.() -> Unit = {}, content: @Composable ColumnScope.() -> Unit) {
    DashPage(title = title, state = state, actions = actions) {
        // The error banner is drawn above everything else, whether or not data has loaded.
        if (AdminStore.error.isNotEmpty()) {
            Text(AdminStore.error, style = brand(TS.Footnote), color = Brand.red, modifier = Modifier.fillMaxWidth().clip(rr(12.dp)).background(Brand.red.copy(alpha = 0.1f)).padding(12.dp))
        }
        // The loader appears only before the first successful load while a load is running. If a
        // load has ended without data, loading is false, so the content renders under the error
        // banner instead.
        if (!AdminStore.loaded && AdminStore.loading) {
            Box(Modifier.fillMaxWidth().padding(top = 60.dp), contentAlignment = Alignment.Center) {
                TalvelorLoader(size = 56.dp, label = Lang.t("نجيب البيانات…", "Loading…"))
            }
        } else content()
    }
}

@Composable
fun FilterChips(options: List<Pair<String, String>>, selection: String, onSelect: (String) -> Unit) {
    // The row scrolls horizontally, so long option lists stay on one line.
    val scroll = rememberScrollState()
    Row(modifier = Modifier.horizontalScroll(scroll).padding(horizontal = 0.dp, vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Each option is a (key, label) pair. A chip is active only when its key equals the
        // selection, so a selection that matches no key highlights nothing, and tapping reports
        // the key, not the label.
        options.forEach { (key, label) ->
            val active = selection == key
            Text(label, style = brand(TS.Subheadline, FontWeight.Bold),
                color = if (active) Brand.amberInk else Brand.ink,
                modifier = Modifier.pressable { onSelect(key) }.clip(CircleShape)
                    .background(if (active) Brand.amber else Brand.card)
                    .border(1.dp, if (active) Brand.amber else Brand.line, CircleShape)
                    .padding(horizontal = 14.dp, vertical = 8.dp))
        }
    }
}

/**
 * Created once at file level and shared by every StatGrid tile, rather than rebuilt for each tile.
 */
private val cardShape = rr(16.dp)

/** Muted empty-state text. */
@Composable
fun EmptyNote(text: String) {
    // Centered and padded 24dp vertically so it fills the space a list would occupy.
    Text(text, Modifier.fillMaxWidth().padding(vertical = 24.dp), color = Brand.sub,
        style = brand(TS.Subheadline), textAlign = TextAlign.Center)
}

@Composable
fun StatGrid(tiles: List<Triple<String, String, String>>) {
    BoxWithConstraints {
        // One column per 172dp of available width, at least one.
        val cols = maxOf(1, ((maxWidth / 172.dp)).toInt())
        // For example, 400dp of width gives 400/172 ≈ 2.3, which truncates to 2 columns. Any width
        // under 172dp divides to 0 and is raised to 1.
        Grid(tiles, cols) { (label, value, symbol) ->
            val accent = when (symbol) {
                "taka", "bell.badge" -> Brand.amberInk
                "checkmark.circle" -> Brand.green
                "shippingbox" -> AdminText.blue
                else -> Brand.ink
            }
            // Each tile is a Triple of label, value and symbol. The symbol only chooses the
            // value's accent color: "taka" and "bell.badge" give amberInk, "checkmark.circle"
            // gives green, "shippingbox" gives AdminText.blue, and anything else gives ink.
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(cardShape)
                    .background(Brand.card)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(label, color = Brand.sub, fontSize = 10.6.sp, maxLines = 2)
                Text(value, color = accent, fontSize = 17.8.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            }
        }
    }
}

@Composable
fun ChipButton(
    title: String,
    icon: String? = null,
    style: ChipStyle = ChipStyle.Normal,
    onClick: () -> Unit,
) {
    // Primary is solid amber, Danger is red at 12% alpha, and every other style falls back to the
    // page color.
    val bg = when (style) {
        ChipStyle.Primary -> Brand.amber
        ChipStyle.Danger -> Brand.red.copy(alpha = 0.12f)
        else -> Brand.page
    }
    val fg = when (style) {
        ChipStyle.Primary -> Brand.amberInk
        ChipStyle.Danger -> Brand.red
        else -> Brand.ink
    }
    // Only Normal draws a line-colored border. The other styles get a transparent border of the
    // same 1dp width, so all chips lay out the same size.
    Row(
        Modifier
            .heightIn(min = 38.dp)
            .pressable(scale = 0.96f, onClick = onClick)
            .clip(rr(10.dp))
            .background(bg)
            .border(1.dp, if (style == ChipStyle.Normal) Brand.line else Color.Transparent, rr(10.dp))
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn before the title only when one is given.
        if (icon != null) SF(icon, fg, 16.dp)
        Text(title, color = fg, style = brand(TS.Subheadline, FontWeight.Bold))
    }
}

@Composable
fun FlowButtons(content: @Composable () -> Unit) {
    // Children wrap onto new lines when the width runs out, with 8dp gaps both between items and
    // between lines.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/**
 * Any key other than "ok" yields the Cancel label.
 */
private fun dialogButtonLabel(key: String): String =
    if (key == "ok") Lang.t("تم", "OK") else Lang.t("إلغاء", "Cancel")

// A labelled date row that opens a date picker dialog.
@Composable
fun DateField(label: String, date: Date?, onChange: (Date?) -> Unit, enabled: Boolean = true) {
    // Controls whether the picker dialog is shown. It is remembered per DateField, so each field
    // opens its own dialog.
    var open by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        if (enabled) {
            // Switching on keeps an existing date or falls back to the current moment. Switching
            // off reports null.
            ToggleRow(label, date != null) { on -> onChange(if (on) date ?: Date() else null) }
        } else {
            // A disabled field has no toggle. Its label is plain text.
            Text(label, style = brand(TS.Subheadline, FontWeight.SemiBold))
        }
        // The date row appears once a date is set, and always when the field is disabled.
        if (date != null || !enabled) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 46.dp)
                    .pressable(scale = 0.98f, onClick = { open = true })
                    .clip(rr(12.dp))
                    .background(Brand.page)
                    .border(1.dp, Brand.line, rr(12.dp))
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SF("calendar", Brand.amber, 18.dp)
                Spacer(Modifier.width(8.dp))
                // A null date is displayed as today's day.
                Text(DateText.day(date ?: Date()))
            }
        }
    }
    if (open) {
        // Pinned to UTC so the picked calendar day is the one the user tapped,
        // regardless of the device timezone.
        val picker = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The seed uses the device timezone, so its year, month and day are the day the user sees.
        // For example, day D at 01:00 in UTC+3 is still UTC day D−1, but copying the fields keeps
        // D.
        val seed = Calendar.getInstance().also { it.time = date ?: Date() }
        // clear() also zeroes the time fields, so timeInMillis becomes UTC midnight of the seed
        // day, which is the form the Material3 DatePicker uses for selected dates.
        picker.clear()
        picker.set(seed.get(Calendar.YEAR), seed.get(Calendar.MONTH), seed.get(Calendar.DAY_OF_MONTH))
        // The state is remembered only while the dialog is composed, so each opening starts from
        // the field's current date.
        val state = rememberDatePickerState(initialSelectedDateMillis = picker.timeInMillis)
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = millis }
                        // This does the reverse conversion: the picker's UTC-midnight millis are
                        // read as a UTC year, month and day, then rebuilt as local midnight of
                        // that day. If nothing is selected, onChange is skipped but the dialog
                        // still closes.
                        val chosen = Calendar.getInstance().also {
                            it.clear()
                            it.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
                        }
                        // The reported Date is local midnight, so DateText.day shows the exact day
                        // that was tapped.
                        onChange(chosen.time)
                    }
                    open = false
                }) { Text(dialogButtonLabel("ok")) }
            },
            dismissButton = { TextButton(onClick = { open = false }) { Text(dialogButtonLabel("cancel")) } },
        ) { DatePicker(state = state) }
    }
}

// Switching the date on keeps the current one or falls back to now; switching it off clears it.
private fun onDateFieldSelected(onChange: (Date?) -> Unit, date: Date?, enabled: Boolean) {
    // Mirrors DateField's toggle handling for a given enabled flag.
    onChange(if (enabled) date ?: Date() else null)
}

/* ─── Shared admin form chrome ─── */
@Composable
fun AdminForm(title: String, onDismiss: () -> Unit, saveTitle: String? = null, busy: Boolean = false, error: String = "", onSave: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The whole form sits inside an RSheet whose first argument is null, and onDismiss closes it.
    RSheet(null, onDismiss) { Column(Modifier.fillMaxSize()) {
        // Cancel calls the same onDismiss. The save action gets onSave, busy and saveTitle, and
        // onSave may be null.
        TopBar(title, start = { CancelButton(onDismiss) }, actions = { SaveAction(onSave, busy, saveTitle) })
        // The outer Box scrolls and takes IME padding, so fields near the bottom stay reachable
        // above the keyboard.
        Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding(), contentAlignment = Alignment.TopCenter) {
            // Content is capped at 720dp and centered by the Box's TopCenter alignment, so on wide
            // screens the form stays a readable column.
            Column(Modifier.widthIn(max = 720.dp).fillMaxWidth().padding(20.dp).navBarsPadding(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                content()
                // A non-empty error is shown below the last field, inside the scroll, so it may
                // need scrolling to be seen on long forms.
                if (error.isNotEmpty()) Text(error, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
            }
        }
    } }
}
