package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable

/** Five stars, the first [value] filled; with [onSelect], a tap on a star picks its number. */
@Composable
fun StarsRow(value: Int, size: Dp, onSelect: ((Int) -> Unit)? = null) {
    Row(horizontalArrangement = Arrangement.spacedBy(size / 6)) {
        for (i in 1..5) {
            val m = if (onSelect != null) Modifier.pressable(scale = 0.9f) { onSelect(i) }
                .semantics { contentDescription = Lang.t("$i نجوم", "$i stars") } else Modifier
            SF("star.fill", if (i <= value) Brand.amber else Brand.line, size, m)
        }
    }
}
