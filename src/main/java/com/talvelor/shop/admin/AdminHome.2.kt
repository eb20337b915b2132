package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.DashPage
import com.talvelor.shop.screens.MenuRow
import com.talvelor.shop.screens.SettingsPage
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.rr

internal fun currentSection(state: MutableState<AdminSection>): AdminSection = state.value

// Opens the section named by a notice key such as "admin:tablets"; unknown keys open Shops.
private fun openNotice(state: MutableState<AdminSection>, notice: String) {
    // The prefix is optional: "tablets" and "admin:tablets" both open Tablets. "support" and
    // "messages" both lead to Messages.
    val section = when (notice.removePrefix("admin:")) {
        "support" -> AdminSection.Messages
        "tablets" -> AdminSection.Tablets
        "status" -> AdminSection.Status
        "messages" -> AdminSection.Messages
        "invoices" -> AdminSection.Invoices
        "reports" -> AdminSection.Reports
        else -> AdminSection.Shops
    }
    // Unlike AdminMoreView, this changes the shared section state instead of pushing a page onto
    // LocalNav.
    setSection(state, section)
}

@Composable
fun AdminPage(s: AdminSection) {
    // Every AdminSection has a branch here. A new section needs its own page added, or it has
    // nowhere to go.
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
    val nav = LocalNav.current
    DashPage(Lang.t("المزيد", "More")) {
        Column(
            Modifier.fillMaxWidth()
                .clip(rr(20.dp))
                .background(Brand.card)
                .border(1.dp, Brand.line, rr(20.dp))
        ) {
            // Messages, Shops, Proposals and Invoices are left out of this list, so this menu
            // never opens them.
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
            items.forEach { section ->
                MenuRow(section.icon, section.title()) { nav.push { AdminPage(section) } }
                // Settings is the last item, so this leaves out only the final divider. If the
                // list is reordered, the last row would get a divider and Settings would lose its
                // own.
                if (section != AdminSection.Settings) {
                    Box(Modifier.fillMaxWidth().padding(start = 60.dp).height(1.dp).background(Brand.line))
                }
            }
        }
    }
}

private fun sectionSelected(section: AdminSection, state: MutableState<AdminSection>) {
    setSection(state, section)
}

private fun setFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun flag(state: MutableState<Boolean>): Boolean = state.value
