package com.talvelor.shop.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.TalvelorMiniLoader

/** Save button for the form's top bar (spinner while busy).
 *  Pass `onSave = null` to omit. */
@Composable
internal fun RowScope.SaveAction(onSave: (() -> Unit)?, busy: Boolean, saveTitle: String?) {
    // A null onSave draws nothing, even while busy; otherwise the spinner replaces the button,
    // blocking repeat taps.
    onSave?.let {
        if (busy) TalvelorMiniLoader(color = Brand.amber)
        else LinkButton(saveTitle ?: Lang.t("حفظ", "Save"), fontWeight = FontWeight.Bold, onClick = { it() })
    }
}
