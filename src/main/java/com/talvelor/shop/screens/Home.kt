/*
 * Builds the shop's home screens with Jetpack Compose. HomeView chooses the cashier flow, or picks
 * by screen width between a split sidebar layout and a tab layout. It holds the selected section
 * and an optional section shown in a sheet. homeViewFollow turns a section requested through
 * ShopStore.openSection, for example by the notice bell, into one of those two states; in the
 * cashier it turns the request into a switch to the dashboard instead. SectionPage maps each
 * section to its page. SplitHome provides a PageBar through LocalPageBar so that DashPage places
 * the sidebar toggle and the bell only on pages that are not pushed.
 */
package com.talvelor.shop.screens

import android.app.Activity
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.LocalIsPushed
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.hasClearCorners
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.delay

// Keeps the screen on while this is in the composition; the flag is cleared again on dispose.
@Composable
fun KeepScreenOn() {
    val context = LocalContext.current
    // Keyed on Unit, the effect runs once each time it enters the composition, so the flag is
    // added once and onDispose is the only place it is removed.
    DisposableEffect(Unit) {
        // When the context is not an Activity the cast gives null and both flag calls are skipped,
        // so the screen is not kept on.
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }
}

/**
 * The selected section and the sheet section live here rather than in SplitHome or TabsHome, so
 * the selection survives a change between the wide and narrow layouts.
 */
@Composable
fun HomeView(mode: HomeMode) {
    val store = ShopStore
    // isWide decides the layout below and is also passed to homeViewFollow as primaryOnly, which
    // decides whether a requested section may open in the sheet.
    val wide = isWide()
    // State objects are kept, not only delegated, so they can be handed to homeViewFollow, which receives
    // both holders and may write them.
    val selectionState = remember { mutableStateOf(AppSection.Overview) }
    var selection by selectionState
    // A non-null value shows that section in a sheet over the layout; dismissing the sheet sets it
    // back to null.
    val sheetSectionState = remember { mutableStateOf<AppSection?>(null) }
    var sheetSection by sheetSectionState
    var tourShown by remember { mutableStateOf(false) }           // dashboard tour sheet
    val openSection = store.openSection
    // The effect restarts whenever the openSection read here differs from the last composition.
    // Outside the cashier homeViewFollow clears the request, so a later run sees null and does
    // nothing.
    LaunchedEffect(openSection) { homeViewFollow(mode, store, wide, selectionState, sheetSectionState, store.openSection) }
    LaunchedEffect(Unit) {                                        // tour is shown once on the dashboard
        // All three checks must pass: dashboard mode, not the admin account, and the stored
        // tour-done flag unset.
        if (mode == HomeMode.Dashboard && !store.isTalvelorAdmin && !Prefs.bool("talvelor-tour-done")) {
            // If HomeView leaves the composition before the delay ends, the effect is cancelled
            // and the tour is not shown.
            delay(800)                                            //   skipped for the Talvelor admin account
            tourShown = true
        }
    }
    Box(Modifier.fillMaxSize().background(Brand.page)) {
        when (mode) {
            // A locked account gets the gate screen before the display-only check. Only an
            // unlocked login that is not a display reaches CashierPage inside its own NavHost.
            HomeMode.Cashier ->
                if (store.account.locked) AccountGateScreen()
                else if (store.isDisplay) DisplayOnly() else NavHost { CashierPage() }
            else ->
                if (wide) SplitHome(selection = selection, select = { selection = it })
                else TabsHome(selection = selection, select = { selection = it })
        }
    }
    // The sheet is drawn after the Box so it composes on top of either layout. Its go callback
    // changes selection but leaves sheetSection set, so the sheet stays open until it is
    // dismissed.
    sheetSection?.let { sec ->
        RSheet(title = null, onDismiss = { sheetSection = null }) { SectionPage(sec) { selection = it } }
    }
    // The callback only hides the tour; HomeView itself does not write the tour-done flag that the
    // effect above checks.
    if (tourShown) TourView { tourShown = false }
}

private fun getPrimarySection(state: MutableState<AppSection>): AppSection {
    return state.value
}

private fun getSecondarySection(state: MutableState<AppSection>): AppSection {
    return state.value
}

/**
 * Writes the main selection, which the wide and narrow layouts both render.
 */
private fun setPrimarySection(state: MutableState<AppSection>, section: AppSection) {
    state.value = section
}

/**
 * Opening a section in the sheet is done by giving the nullable holder a value.
 */
private fun setSecondarySection(state: MutableState<AppSection?>, section: AppSection) {
    state.value = section
}

private fun isHomeFlagSet(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setHomeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Follows a section opened through the store: outside the cashier the request is cleared and
// the section is shown; in the cashier it returns to the dashboard when the section is available.
private fun homeViewFollow(
    mode: HomeMode,
    store: ShopStore,
    primaryOnly: Boolean,
    primaryState: MutableState<AppSection>,
    secondaryState: MutableState<AppSection?>,
    section: AppSection?,
) {
    // A null request does nothing, which is also what happens on the run that follows clearing
    // openSection.
    if (section != null) {
        if (mode != HomeMode.Cashier) {
            // The request is cleared before routing so the same request is not applied again; the
            // cashier branch leaves it set.
            store.openSection = null
            // Example: on a narrow layout (primaryOnly false) Team opens in the sheet while
            // Reports becomes the selection; on a wide layout every requested section becomes the
            // selection.
            if (!primaryOnly && !listOf(
                    AppSection.Overview,
                    AppSection.Reports,
                    AppSection.Branding
                ).contains(section)
            ) {
                setSecondarySection(secondaryState, section)
            } else {
                setPrimarySection(primaryState, section)
            }
        } else {
            // In the cashier the request is acted on only if the login has the section and is
            // either a manager or asking for Help, Support or Settings. Otherwise the function
            // returns here and openSection keeps its value.
            if (!(store.sections.contains(section) && (store.isManager || section == AppSection.Help || section == AppSection.Support || section == AppSection.Settings))) return
            // Switches to the dashboard without clearing openSection, so the request is still set
            // when the store's choice changes.
            store.choice = StartChoice.Dashboard
        }
    }
}

// Resolves a destination to its page view. The overview routes the cashier shortcut through
// the store's choice.
@Composable
fun SectionPage(sec: AppSection, go: (AppSection) -> Unit) {
    when (sec) {
        // Cashier has no page of its own here and shares the overview page.
        AppSection.Cashier, AppSection.Overview -> OverviewPage {
            // The overview's Cashier shortcut changes ShopStore.choice instead of calling go.
            // Every other target goes through go, which in HomeView's sheet and in SplitHome sets
            // the selection.
            if (it == AppSection.Cashier) ShopStore.choice =
                StartChoice.Cashier else go(it)
        }

        AppSection.Reports -> ReportsPage()
        AppSection.Team -> TeamPage()
        AppSection.Branches -> BranchesPage()
        AppSection.Invoices -> InvoicesPage()
        AppSection.Branding -> BrandingPage()
        AppSection.Support -> SupportPage()
        AppSection.Help -> HelpPage()
        AppSection.Settings -> SettingsPage()
    }
}

// The notifications bell; a link from a notice opens the section it names.
@Composable
fun HomeBell() {
    // A link that AppSection.from cannot map gives null and is ignored. A mapped link becomes
    // openSection, which HomeView's effect then routes.
    NoticeBell { link ->
        AppSection.from(link)?.let { ShopStore.openSection = it }
    }
}

/**
 * The split home: the collapsible [TalvelorSidebar] beside the page for the section
 * [selection] names.
 */
@Composable
fun SplitHome(
    selection: AppSection,
    select: (AppSection) -> Unit,
) {
    // The page bar holds the sidebar toggle at the start and the notice bell at the end.
    val sidebarOpen = remember { mutableStateOf(true) }
    Row(modifier = Modifier.fillMaxSize()) {
        // The open state is remembered inside SplitHome, so the sidebar starts open again whenever
        // SplitHome re-enters the composition. Hiding it slides it out, and the weighted page box
        // takes the freed width.
        AnimatedVisibility(
            visible = isSidebarOpen(sidebarOpen),
            enter = slideInHorizontally(),
            exit = slideOutHorizontally()
        ) {
            // The sidebar has a fixed width of 290 dp; the page box beside it takes the rest of
            // the row through weight(1f).
            TalvelorSidebar(selection, select, modifier = Modifier.width(290.dp))
        }
        Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            // Keying on selection gives each section a fresh NavHost, so any state it remembers is
            // dropped and built again when the section changes.
            key(selection) {
                NavHost {
                    // The PageBar is provided inside the NavHost so every DashPage of the section
                    // can read it.
                    CompositionLocalProvider(
                        LocalPageBar provides PageBar(
                            leading = {
                                IconButton(
                                    onClick = { setSidebarOpen(sidebarOpen, !isSidebarOpen(sidebarOpen)) },
                                ) {
                                    Icon(Icons.Filled.Menu, contentDescription = "Toggle sidebar")
                                }
                            },
                            trailing = { HomeBell() },
                        ),
                    ) {
                        SectionPage(selection, select)
                    }
                }
            }
        }
    }
}

private fun isSidebarOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * The toggle passes the negation of the current value, so each tap flips the sidebar.
 */
private fun setSidebarOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

/**
 * Wraps RPage so that section pages receive the shell's leading toggle and trailing bell from
 * LocalPageBar.
 */
@Composable
fun DashPage(
    title: String,
    state: ToastState? = null,
    showBack: Boolean = true,
    maxWidth: Int = 1200,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val bar = LocalPageBar.current
    val pushed = LocalIsPushed.current
    // On a pushed page both the leading slot and the trailing bell are left out, so only a
    // section's root page shows them. The caller's actions come first and the bell, when present,
    // comes last.
    RPage(
        title = title,
        state = state,
        start = if (pushed) null else bar.leading,
        maxWidth = maxWidth,
        actions = {
            actions()
            if (!pushed) bar.trailing?.invoke()
        },
        content = content,
    )
}

// In-shop context switching: "back" (only while an admin is inside a shop) and "open cashier".
@Composable
fun SwitchButtons() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // The back button appears only while adminInShop holds. Its label depends on isSales, but
        // both labels call adminLeaveShop.
        if (ShopStore.adminInShop) {
            SoftButton(
                if (ShopStore.isSales) Lang.t("رجوع لصفحة المبيعات", "Back to my sales page")
                else Lang.t("رجوع لإدارة نِمبس", "Back to Nimbus admin"),
                icon = "arrow.uturn.backward",
            ) { ShopStore.adminLeaveShop() }
        }
        // This button is shown in every case. It switches the start choice to the cashier, the
        // same change the overview's Cashier shortcut makes.
        PrimaryButton(
            Lang.t("افتح الكاشير", "Open cashier"),
            icon = "bell.and.waves.left.and.right.fill",
        ) { ShopStore.choice = StartChoice.Cashier }
    }
}

/**
 * The narrow layout's list of secondary sections; each row opens its section by pushing content
 * onto the current NavHost.
 */
@Composable
fun MoreView() {
    val nav = LocalNav.current
    DashPage(Lang.t("المزيد", "More")) {
        SwitchButtons()
        Column(Modifier.fillMaxWidth().clip(rr(20.dp)).background(Brand.card)
            .border(1.dp, Brand.line, rr(20.dp)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The fixed order is filtered by ShopStore.sections, so a login sees only rows it may
            // open. An empty result leaves the switch buttons above an empty bordered card.
            val items = listOf(AppSection.Team, AppSection.Branches, AppSection.Invoices, AppSection.Support, AppSection.Help, AppSection.Settings).filter { ShopStore.sections.contains(it) }
            // MoreSectionContent(sec) yields a composable, which is invoked inside the pushed
            // page.
            items.forEach { sec ->
                MenuRow(sec.icon, sec.title()) { nav.push { MoreSectionContent(sec)() } }
                // A divider, inset 60 dp from the start, follows every row except Settings.
                if (sec != AppSection.Settings) Box(Modifier.fillMaxWidth().padding(start = 60.dp).height(1.dp).background(Brand.line))
            }
        }
    }
}

/**
 * Builds one tappable list row: a tinted icon tile, a title that takes the free width, an optional
 * subtitle and a trailing chevron.
 */
@Composable
fun MenuRow(icon: String, title: String, subtitle: String? = null, tint: Color = Brand.amber, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().pressable(scale = 0.99f, onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // The glyph stays Brand.amberInk whatever tint is given for the tile.
        Box(Modifier.size(34.dp).clip(rr(10.dp)).background(tint), contentAlignment = Alignment.Center) { SF(icon, Brand.amberInk, 18.dp) }
        // weight(1f) on the title pushes the subtitle and chevron to the end of the row.
        Text(title, style = brand(TS.Body, FontWeight.SemiBold), modifier = Modifier.weight(1f))
        if (subtitle != null) Text(subtitle, style = brand(TS.Subheadline), color = Brand.sub)
        SF("chevron.forward", Brand.sub, 16.dp)
    }
}

/**
 * Builds the navy sidebar: brand row, shop card, branch switcher, switch buttons, grouped section
 * rows and a footer with the language toggle.
 */
@Composable
fun TalvelorSidebar(
    selection: AppSection,
    select: (AppSection) -> Unit,
    modifier: Modifier = Modifier
) {
    // LocalDark is forced to true for everything inside the sidebar, whatever value it has
    // outside.
    CompositionLocalProvider(LocalDark provides true) {
        val store = ShopStore
        // barsPadding keeps the sidebar content clear of the system bars.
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
                Box(
                    modifier = Modifier.size(46.dp).clip(rr(13.dp)).background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    if (logo != null) {
                        // remember is keyed on the bitmap, so the corner check runs again only
                        // when store.logo is a different object.
                        val transparent = remember(logo) { logo.hasClearCorners() }
                        Image(
                            bitmap = logo.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize().padding(if (transparent) 5.dp else 0.dp),
                            contentScale = if (transparent) ContentScale.Fit else ContentScale.Crop
                        )
                    } else {
                        // With no logo, a storefront glyph is centred in the white tile.
                        SF("storefront.fill", Brand.navy, 22.dp)
                    }
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // maxLines = 1 keeps a long shop name to a single line.
                    Text(
                        store.shopName(),
                        style = brand(TS.Headline, heavy),
                        color = Color.White,
                        maxLines = 1
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The dot is green when store.online is true and red otherwise; the text
                        // beside it follows the same flag.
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
                        // The role label reads only isManager, so any login that is not a manager
                        // shows as staff.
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
                // The enclosing column takes the height left between the shop card and the footer
                // through weight(1f) and scrolls when the groups overflow, so the footer stays at
                // the bottom.
                Box(modifier = Modifier.padding(horizontal = 4.dp).padding(bottom = 6.dp)) {
                    SwitchButtons()
                }
                // Together the three groups list every section SectionPage maps except Cashier;
                // each group drops the rows the login may not open.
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
                    // Lang.t gets the two language names in the opposite order to the other
                    // labels, so the pill names the other language, the one Lang.toggle switches
                    // to.
                    Text(
                        Lang.t("English", "العربية"),
                        style = brand(TS.Subheadline, FontWeight.Bold),
                        color = Color.White
                    )
                }
                // The spacer pushes the version label to the far end of the footer.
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

/**
 * Renders one titled group of sidebar rows, each bound to the shared select callback.
 */
@Composable
private fun SideGroup(
    title: String,
    sections: List<AppSection>,
    selection: AppSection,
    select: (AppSection) -> Unit
) {
    Column(modifier = Modifier.padding(bottom = 6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // uppercase changes only scripts that have letter case; Arabic titles are shown as given.
        Text(
            title.uppercase(),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            style = brand(TS.Caption2, FontWeight.Black),
            color = Color.White.copy(alpha = 0.45f)
        )
        // A row counts as selected by equality with selection, so only one row across all groups
        // is green at a time. Only the sections this login may open are listed.
        sections.filter { it in ShopStore.sections }.forEach { section ->
            val selected = section == selection
            // Tapping a row calls select with its section. In SplitHome this updates HomeView's
            // selection, which re-keys the page NavHost.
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
                // On the selected row the icon and the text are full white; on other rows the icon
                // is dimmed to 0.7 alpha and the text to 0.86.
                SF(
                    section.icon,
                    if (selected) Color.White else Color.White.copy(alpha = 0.7f),
                    18.dp
                )
                Text(
                    section.title(),
                    modifier = Modifier.weight(1f),
                    style = brand(TS.Subheadline, FontWeight.Bold),
                    color = if (selected) Color.White else Color.White.copy(alpha = 0.86f)
                )
            }
        }
    }
}
