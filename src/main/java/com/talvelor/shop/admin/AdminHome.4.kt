package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.screens.DashPage
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

// Admin page frame: shows the store error, a loader while the first load runs, else the content.
@Composable fun AdminScroll(title: String, state: ToastState? = null, actions: @Composable RowScope.() -> Unit = {}, content: @Composable ColumnScope.() -> Unit) {
    DashPage(title = title, state = state, actions = actions) {
        // The error banner sits above both the loader and the content, so a failed reload still
        // shows the data loaded earlier.
        if (AdminStore.error.isNotEmpty()) {
            Text(AdminStore.error, style = brand(TS.Footnote), color = Brand.red, modifier = Modifier.fillMaxWidth().clip(rr(12.dp)).background(Brand.red.copy(alpha = 0.1f)).padding(12.dp))
        }
        // The loader replaces content only while the first load runs; once loaded is true, later
        // reloads keep the existing content on screen.
        if (!AdminStore.loaded && AdminStore.loading) {
            Box(Modifier.fillMaxWidth().padding(top = 60.dp), contentAlignment = Alignment.Center) {
                TalvelorLoader(size = 56.dp, message = Lang.t("نجيب البيانات…", "Loading…"))
            }
        } else content()
    }
}

@Composable
fun FilterChips(options: List<Pair<String, String>>, selection: String, onSelect: (String) -> Unit) {
    val scroll = rememberScrollState()
    Row(modifier = Modifier.horizontalScroll(scroll).padding(horizontal = 0.dp, vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Each pair is (key, label), and selection is matched against the key. If no key matches,
        // no chip is active; duplicate keys all light up together.
        options.forEach { (key, label) ->
            val active = selection == key
            Text(label, style = brand(TS.Subheadline, FontWeight.Bold),
                color = if (active) Brand.amberInk else Brand.ink,
                modifier = Modifier.pressable { onSelect(key) }.clip(CircleShape)
                    .background(if (active) Brand.amber else Brand.card)
                    .border(1.dp, if (active) Brand.amber else Brand.line, CircleShape)
                    .padding(horizontal = 14.dp, vertical = 8.dp))
        }
    }
}
