/*
 * Renders a section's page through SectionPage with a selection callback that does nothing.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.AppSection

@Suppress("FunctionName")
internal class MoreSectionContent(private val section: AppSection) {
    @Composable
    operator fun invoke() { SectionPage(section) { } }
}
