package com.talvelor.shop.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.ui.NavHost

private fun getPrimarySection(state: MutableState<AppSection>): AppSection {
    return state.value
}

private fun getSecondarySection(state: MutableState<AppSection>): AppSection {
    return state.value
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
    secondaryState: MutableState<AppSection>,
    section: AppSection?,
) {
    if (section != null) {
        if (mode != HomeMode.Cashier) {
            // The request is cleared before the section is shown, so this branch consumes it.
            store.openSection = null
            // Overview, Reports and Branding always go to the primary pane, and so does every
            // section when primaryOnly is true.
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
            // In the cashier the request is left set, and the dashboard is chosen only for a
            // listed section that a manager asked for, or for Help, Support or Settings.
            if (!(store.sections.contains(section) && (store.isManager || section == AppSection.Help || section == AppSection.Support || section == AppSection.Settings))) return
            store.choice = StartChoice.Dashboard
        }
    }
}

// Resolves a destination to its page view. The overview routes the cashier shortcut through
// the store's choice.
@Composable
fun SectionPage(sec: AppSection, go: (AppSection) -> Unit) {
    when (sec) {
        // The Cashier destination renders the overview page as well.
        AppSection.Cashier, AppSection.Overview -> OverviewPage {
            // Cashier is never passed to go; it switches the store's start choice instead.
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
    // A link that AppSection.from cannot map to a section is ignored.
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
        // sidebarOpen is remembered outside key(selection), so the sidebar stays open or closed
        // across section changes. It starts open.
        AnimatedVisibility(
            visible = isSidebarOpen(sidebarOpen),
            enter = slideInHorizontally(),
            exit = slideOutHorizontally()
        ) {
            TalvelorSidebar(selection, select, modifier = Modifier.width(290.dp))
        }
        // The weight lets the page take whatever width the 290dp sidebar leaves.
        Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            // Keying on selection drops and rebuilds the whole NavHost subtree when the section
            // changes, so no page state carries from one section to the next.
            key(selection) {
                NavHost {
                    CompositionLocalProvider(
                        LocalPageBar provides PageBar(
                            start = {
                                IconButton(
                                    onClick = { setSidebarOpen(sidebarOpen, !isSidebarOpen(sidebarOpen)) },
                                ) {
                                    Icon(Icons.Filled.Menu, contentDescription = "Toggle sidebar")
                                }
                            },
                            end = { HomeBell() },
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

private fun setSidebarOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}
