/*
 * Shows a pill-shaped NFC chip for a non-demo account, styled green when the account's nfcOn flag
 * is set and muted otherwise. A tap only calls onNfc. The row just reads the account, so any
 * change to nfcOn is up to the caller.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable

@Composable
internal fun ShopsAdminPageNfcRow(account: RAccount, onNfc: () -> Unit) {

    // Demo accounts get no row at all, so nothing is laid out and onNfc cannot be triggered for
    // them.
    if (!(account.isDemo)) {
        // With NFC on, the background is the brand green at 15% alpha. With it off, Brand.page is
        // used instead.
        val bg = if (account.nfcOn) Brand.green.copy(alpha = 0.15f) else Brand.page
        // The tap is not gated on nfcOn, so accounts with NFC on or off can both be picked.
        Row(Modifier
            .pressable { onNfc() }
            .clip(CircleShape).background(bg).padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Icon and label switch together between Brand.green and Brand.sub, and the icon name
            // also gains its ".fill" form when NFC is on.
            SF(name = if (account.nfcOn) "wave.3.right.circle.fill" else "wave.3.right.circle", color = if (account.nfcOn) Brand.green else Brand.sub, size = 16.dp)
            Text("NFC", style = TS.Caption.brand(heavy), color = if (account.nfcOn) Brand.green else Brand.sub)
        }
    }

}
