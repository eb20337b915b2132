package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.pressable

// The tabs home screen shows the selected section in a nav host above a bottom bar of
// section buttons; LocalPageBar carries the page bar that the screen provides.
val LocalPageBar: ProvidableCompositionLocal<PageBar> = staticCompositionLocalOf { PageBar() }

@Composable
fun TabsHome(selection: AppSection, select: (AppSection) -> Unit) {
    // This order is the button order in the bar; More is always added last.
    val tabs = listOf(AppSection.Overview, AppSection.Reports, AppSection.Branding)
    // Any section that is not a tab is shown under, and highlights, the More item.
    val current = if (selection in tabs) selection else AppSection.Settings
    Column(Modifier.fillMaxSize()) {
        // Takes all height left above the fixed bottom bar.
        Box(Modifier.weight(1f)) {
            // Keying on the shown section discards the nav host and its state whenever the section
            // changes, so each tab starts from its root page instead of keeping the previous one.
            key(current) {
                NavHost {
                    // Tab pages get a page bar with no actions.
                    CompositionLocalProvider(LocalPageBar provides PageBar(
                        actions = {}))
                    { tabsHomeContent(current, select) }
                }
            }
        }
        Row(Modifier.fillMaxWidth().background(Brand.card).navBarsPadding().height(60.dp), verticalAlignment = Alignment.CenterVertically) {
            (tabs.map { it to it.title() } + (AppSection.Settings to Lang.t("\u0627\u0644\u0645\u0632\u064a\u062f", "More"))).forEach { (sec, label) ->
                val sel = sec == current
                // Equal weights split the width evenly across the four items.
                Column(Modifier.weight(1f).fillMaxHeight().pressable(scaleTo = 0.94f) { select(sec) }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // More has its own icon because Settings stands in for every non-tab section.
                    val icon = if (sec == AppSection.Settings) "ellipsis.circle.fill" else sec.icon
                    SF(icon, if (sel) Brand.amber else Brand.sub, 24.dp)
                    Text(label, color = if (sel) Brand.amber else Brand.sub, style = brand(TS.Caption2, FontWeight.SemiBold))
                }
            }
        }
    }
}
