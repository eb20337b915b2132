/*
 * Renders the selected section's page, passing select through so that page can pick another
 * section.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.AppSection

@Suppress("FunctionName")
private class SplitHomeSection(private val selection: AppSection, private val select: (AppSection) -> Unit) {
    @Composable
    operator fun invoke() { SectionPage(selection, select) }
}
