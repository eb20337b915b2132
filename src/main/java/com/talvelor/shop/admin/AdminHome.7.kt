package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.TopBar
import com.talvelor.shop.ui.navBarsPadding
import java.util.Date

// Switching the date on keeps the current one or falls back to now; switching it off clears it.
private fun onDateFieldSelected(onChange: (Date?) -> Unit, date: Date?, enabled: Boolean) {
    onChange(if (enabled) date ?: Date() else null)
}

/* ─── Shared admin form chrome ─── */
@Composable
fun AdminForm(title: String, onDismiss: () -> Unit, saveTitle: String? = null, busy: Boolean = false, error: String = "", onSave: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    RSheet(null, onDismiss) { Column(Modifier.fillMaxSize()) {
        TopBar(title, nav = AdminFormNavIcon(onDismiss), actions = AdminFormActions(onSave, busy, saveTitle))
        // imePadding sits after verticalScroll, so the keyboard inset pads the scrolled content
        // and the lowest fields can still scroll above the keyboard.
        Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding(), contentAlignment = Alignment.TopCenter) {
            // widthIn caps fillMaxWidth at 720dp; on wider screens the Box's TopCenter alignment
            // centres the column.
            Column(Modifier.widthIn(max = 720.dp).fillMaxWidth().padding(20.dp).navBarsPadding(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                content()
                // The default empty error shows nothing; any message appears below the fields.
                if (error.isNotEmpty()) Text(error, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
            }
        }
    } }
}
