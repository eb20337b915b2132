/*
 * Shows one account's summary as a column of text, then its action chips inside FlowButtons. Its
 * own constructor values are passed unchanged to AccountButtons. The me flag drives both the "You"
 * pill here and the hiding of the enable/disable chips there. Both classes match the status string
 * "disabled" in the same way.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.ToastState

import kotlinx.coroutines.CoroutineScope

/**
 * Card content for one account: name with "you" and disabled pills, e-mail,
 * last sign-in, followed by the account's action chips.
 */
internal class AccountCard(
    private val account: RAccount,
    private val me: Boolean,
    private val scope: CoroutineScope,
    private val editing: MutableState<RAccount?>,
    private val toast: ToastState,
) {
    @Composable
    operator fun invoke(rCard: ColumnScope) {
        // The 3 dp spacing applies only to the name row, e-mail and sign-in line; the chips below
        // are outside this column.
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(account.name, style = brand(TS.Headline, heavy))
                if (me) Pill(Lang.t("أنت", "You"), Brand.green)
                // The pill label comes from AdminText.status, and red marks it. Any other status
                // shows no pill, so an active account shows only its name and perhaps "You".
                if (account.status == "disabled") Pill(AdminText.status("disabled"), Brand.red)
            }
            Text(account.email, color = Brand.sub, style = brand(TS.Subheadline))
            // When lastLogin is null, the elvis falls back to the not-signed-in text. Otherwise
            // the prefix is joined to DateText.day of that value, giving for example "Last sign in
            // " followed by the formatted day.
            Text(
                account.lastLogin?.let { Lang.t("آخر دخول ", "Last sign in ") + DateText.day(it) }
                    ?: Lang.t("لم يسجل دخول بعد", "Not signed in yet"),
                color = Brand.sub, style = brand(TS.Caption),
            )
        }
        FlowButtons {
            // A fresh AccountButtons is built on each recomposition and invoked at once. It keeps
            // no state of its own, so this only forwards the values.
            AccountButtons(account, scope, me, editing, toast)()
        }
    }
}
