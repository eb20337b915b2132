package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

/** Page for a tab: Settings opens the More view, other tabs their own page. */
@Composable
internal fun AdminTabContent(tab: AdminSection) {
    // Settings never reaches AdminPage from here; it always shows the More view.
    if (tab == AdminSection.Settings) AdminMoreView() else AdminPage(tab)
}
