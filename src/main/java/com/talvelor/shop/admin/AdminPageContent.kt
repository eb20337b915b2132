package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Page for the current sidebar selection. */
@Composable
internal fun AdminPageContent(selection: MutableState<AdminSection>) {
    // Reads the state here, so a new selection recomposes the page.
    AdminPage(selection.value)
}
