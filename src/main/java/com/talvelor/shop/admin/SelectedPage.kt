package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

/** Page for a section opened from the More view. */
@Composable
internal fun SelectedPage(s: AdminSection) = AdminPage(s)
