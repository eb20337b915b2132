/*
 * Builds the admin detail column for one account: a header row with title, name and status pill,
 * contact chips, a label/value fact grid, and optional notes. The composable extends ColumnScope,
 * so it must run inside a Column. Facts are collected as an ordered list of pairs, so list order
 * is display order. Optional facts (city, POS, trial) are left out when empty or null, and each
 * label is picked by Lang.t from a two-language pair.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.rr

class AccountDetailColumnContent(
    private val account: RAccount,
    private val context: Context,
)
{
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f gives this text column all width the pill does not use, so the pill sits
            // at the row's end.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(account.title, style = brand( TS.Title2, FontWeight.Black))
                Text(account.name, color = Brand.sub)
            }
            Pill(AdminText.status(account.status),
                AdminText.statusColor(account.status))
        }
        FlowButtons {
            ContactChips(account, context)
        }
        val rows: MutableList<Pair<String, String>> = mutableListOf()
        rows.add(Lang.t("الباقة", "Plan") to AdminText.plan(account))
        rows.add(Lang.t("الدخل الشهري", "Monthly revenue") to Money.sar(account.mrr))
        val tabletsLabel: String = Lang.t("التابلت", "Tablets")
        // Any value other than "2", including empty or "3", shows the one-tablet text.
        val tabletsSuffix = if (account.tablets == "2") Lang.t("تابلتين", "2 tablets")
        else Lang.t("تابلت واحد", "1 tablet")
        // The "from us" suffix is appended only when needTablets is set.
        rows.add(tabletsLabel to (tabletsSuffix +
                (if (account.needTablets) Lang.t(" · منّا", " · from us")
                else "")))
        if (account.city.isNotEmpty())
            rows.add(Lang.t("المدينة", "City") to account.city)
        if (account.pos.isNotEmpty())
            rows.add(Lang.t("نقاط البيع", "POS system") to account.pos)
        // A negative count shows the ended text; 0 still reads "0 days left".
        account.daysLeft?.let { d ->
            rows.add(Lang.t("التجربة", "Trial") to (if (d >= 0) Lang.t("باقي $d أيام", "$d days left") else Lang.t("انتهت", "Ended")))
        }
        // A recorded last login is shown as a day; without one, hasLogin chooses between "not yet"
        // and "no login" texts.
        rows.add(Lang.t("آخر دخول", "Last sign in") to (account.lastLogin?.let {
            DateText.day(it)
        } ?: (if (account.hasLogin) Lang.t("لم يسجل بعد", "Not yet")
        else Lang.t("بدون حساب دخول", "No login yet"))))
        // Only the "website" and "app" sources add a suffix; any other source leaves just the
        // creation day.
        rows.add(Lang.t("أضيف", "Added") to (DateText.day(account.created) + (when (account.source) {
            "website" -> Lang.t(" · الموقع", " · website")
            "app" -> Lang.t(" · التطبيق", " · app")
            else -> ""
        })))
        BoxWithConstraints {
            FactGrid(rows) }
        // Notes appear only when non-empty, in a full-width rounded box on the page background.
        if (account.notes.isNotEmpty()) Text(
            account.notes,
            Modifier.fillMaxWidth().clip(
                rr(
                    (10).dp)
            )
                .background(Brand.page)
                .padding(10.dp),
            style = brand(TS.Subheadline),
        )
    }
}
