/*
 * Builds the admin sales-team page inside a Column: a header stating the commission rule, four
 * stat tiles, an add button, an empty-state note and the places grid. The figures come from the
 * commission and place lists in the passed MutableState holders and from AdminStore's shops and
 * salesPeople. Because com.value and places.value are read here, the page recomposes when either
 * list changes. The adding, editing, showCom and paying holders are not read here; they are handed
 * on to child composables.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.ToastState

internal class SalesTeamPageColumn {
    @Composable
    operator  fun  ColumnScope.invoke(
        com:  MutableState<List<RCommission>>,
        places:  MutableState<List<Pair<Int, String>>>,
        adding:  MutableState<Boolean>,
        ctx:  android.content.Context,
        scope:  kotlinx.coroutines.CoroutineScope,
        paying:  MutableState<RAccount?>,
        showCom:  MutableState<RAccount?>,
        toast:  ToastState,
        editing:  MutableState<RAccount?>,
    ) {
        PageHeader(
            Lang.t("فريق المبيعات", "Sales team"),
            Lang.t(
                "العمولة: ١٥٪ من أول فاتورة سنوية، أو ٥٠٪ من أول شهر. تنضاف تلقائياً لما يدفع المحل اللي استخدم كود المندوب.",
                "Commission: 15% of the first yearly invoice, or 50% of the first month. Added automatically when a shop that used the sales code pays."
            )
        )
        // Counts every shop with a non-null salesId, meaning any sales person is linked to it.
        val shopsBrought =  AdminStore.shops.count {  it.salesId != null }
        val assigned =  places.value.count {  it.first != null }
// الأرقام
        StatGrid(
            listOf(
                Triple(
                    Lang.t("علينا ندفع", "We owe"),
                    Money.sar( owed(com.value)),
                     "banknote.fill"
                ),
                Triple(
                    Lang.t("دفعنا", "Paid so far"),
                    Money.sar( paid(com.value)),
                     "checkmark.seal.fill"
                ),
                Triple(
                    Lang.t("محلات جابها الفريق", "Shops brought"),
                    shopsBrought.toString(), "storefront.fill"
                ),
                Triple(
                    Lang.t("أماكن عليها مندوب", "Places assigned"),
                     "$assigned / ${places.value.size}", "mappin.and.ellipse"
                )
            )
        )
// إضافة
        FlowButtons {
            SalesTeamAddButton( adding)
        }
// ═══ المندوبين ═══
        if ( AdminStore.salesPeople.isEmpty()) {
            // Shown only when there are no sales people, and the places grid below is still drawn
            // either way.
            EmptyNote(
                Lang.t(
                    "ما فيه مندوبين بعد. أضف أول مندوب، ونرسل له إيميل يختار منه كلمة المرور.",
                    "No sales people yet. Add one and we\u2019ll email them a link to choose a password."
                )
            )
        }
// ═══ الأماكن ═══
        BoxWithConstraints {
            // The grid gets snapshot values of places and commissions but the editing, showCom and
            // paying holders themselves, and BoxWithConstraints exposes the available width to its
            // scope.
            SalesTeamGrid(places.value, com.value, ctx, scope, toast, editing, showCom, paying)
        }
    }
}
