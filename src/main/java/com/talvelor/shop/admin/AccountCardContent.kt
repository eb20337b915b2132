/*
 * Lays one account out as a row with a weighted text column and two fixed-width buttons. Manage
 * pushes the account's detail screen onto nav. Move only stores the account in the caller-owned
 * placing state, and the caller acts on it from there.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.SoftButton

/** Card body for one account on the map page: title, status line, and Manage/Move buttons. */
@Composable
internal fun ColumnScope.AccountCardContent(
    nav: Nav,
    account: RAccount,
    placing: MutableState<RAccount?>,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // weight(1f) gives this column whatever width the 100dp and 80dp buttons and the 8dp gaps
        // leave, so long text gets narrower while the buttons keep their size.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(account.title, style = brand(TS.Headline, heavy))
            // The city and the test marker are added only when present, giving for example "status
            // · city · test".
            Text(
                AdminText.status(account.status) +
                    (if (account.city.isEmpty()) "" else " · ${account.city}") +
                    (if (account.isTest) Lang.t(" · تجريبي", " · test") else ""),
                color = Brand.sub, style = brand(TS.Caption),
            )
        }
        SoftButton(Lang.t("إدارة", "Manage"), Modifier.width(100.dp), onClick = {
            nav.push { AccountDetailScreen(account) }
        })
        SoftButton(Lang.t("نقل", "Move"), Modifier.width(80.dp),
            onClick = { placing.value = account })
    }
}
