package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** True on tablets and wide windows (600 dp and more): sidebars, side-by-side cards. */
@Composable
fun isWide(): Boolean = LocalConfiguration.current.screenWidthDp >= 600
