package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.StatTile

@Composable
private fun BalanceCard(store: SalesStore) {
    RCard {
        // Lang.t takes the Arabic text first, then the English.
        Text(Lang.t("رصيدك", "Your balance"), style = TS.Title3.brand(heavy))
        // Measuring the row at IntrinsicSize.Min lets fillMaxHeight stretch both tiles to the
        // taller one, so a label that wraps doesn't leave them uneven. Equal weights split the
        // width in half.
        Row(Modifier.height(IntrinsicSize.Min), Arrangement.spacedBy(12.dp), Alignment.Top) {
            StatTile(Lang.t("لك عندنا", "To be paid to you"), sar(store.owed), modifier = Modifier.weight(1f).fillMaxHeight())
            StatTile(Lang.t("استلمت", "Paid to you"), sar(store.paid), modifier = Modifier.weight(1f).fillMaxHeight())
        }
        Text(
            Lang.t(
                "تاخذ ١٥٪ من أول فاتورة سنوية، أو ٥٠٪ من أول شهر، لكل محل سجّل بكودك ودفع.",
                "You earn 15% of the first yearly invoice, or 50% of the first month, for every shop that signs up with your code and pays.",
            ),
            style = TS.Footnote.brand(), color = Brand.sub,
        )
    }
}

/**
 * Any status not listed here, including an empty string, shows as waiting for payment instead of
 * failing.
 */
private fun shopStatus(s: String): String = when (s) {
    "active" -> Lang.t("نشط", "Active")
    "trial" -> Lang.t("فترة تجربة", "On trial")
    "paused" -> Lang.t("موقوف حتى الدفع", "Paused until payment")
    "disabled" -> Lang.t("موقوف", "Disabled")
    else -> Lang.t("بانتظار الدفع", "Waiting for payment")
}
