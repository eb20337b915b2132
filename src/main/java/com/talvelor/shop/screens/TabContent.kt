/*
 * Chooses a tab's body: Settings opens MoreView, while every other section renders through
 * SectionPage with the select callback.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.AppSection

@Suppress("FunctionName")
internal class TabContent(private val tab: AppSection, private val select: (AppSection) -> Unit) {
    @Composable
    operator fun invoke() {
        if (tab == AppSection.Settings) MoreView() else SectionPage(tab, select)
    }
}
