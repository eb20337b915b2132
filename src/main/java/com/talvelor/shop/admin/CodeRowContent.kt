/*
 * Renders a one-row editor for an offer code kept in a caller-owned MutableState. A bordered text
 * field stores typed input upper-cased, and a fixed-width button beside it overwrites the state
 * with a generated code. Both write the same state, so whichever acts last sets the value.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.rr

/**
 * The caller reads the result from code; this composable only writes code.value, on each edit or
 * button press.
 */
@Composable
internal fun CodeRow(
    code: MutableState<String>,
) {
    // The input box has weight 1f, so it fills whatever width is left after the 140.dp button and
    // the 10.dp gap.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Offer code input; the code is upper-cased as it is typed.
        Box(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clip(rr(12.dp))
                .border(1.dp, Brand.line, rr(12.dp))
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Each change is upper-cased before it is stored; for example, typed "jaras1" is
            // stored as "JARAS1", and the field re-renders from code.value.
            RText(
                value = code.value,
                onChange = { code.value = it.uppercase() },
                placeholder = "JARAS2026",
                style = brand(TS.Headline, heavy),
                ltr = true,
            )
        }
        // Replaces any typed code with TalvelorOffer.randomCode(). That value does not pass through
        // the uppercase() applied to typed input.
        SoftButton(
            title = Lang.t("كود عشوائي", "Random code"),
            modifier = Modifier.width(140.dp),
            onClick = { code.value = TalvelorOffer.randomCode() },
        )
    }
}
