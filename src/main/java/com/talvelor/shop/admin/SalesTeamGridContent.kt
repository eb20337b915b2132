package com.talvelor.shop.admin

import android.content.Context

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.Fmt
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.ToastState

import kotlin.Pair
import kotlinx.coroutines.CoroutineScope

/** المحتوى: شبكة بطاقات، بطاقة لكل مندوب. */
@Composable
internal fun BoxWithConstraintsScope.SalesTeamGrid(
    places: List<Pair<Int, String>>,
    commissions: List<RCommission>,
    ctx: Context,
    scope: CoroutineScope,
    toast: ToastState,
    editing: MutableState<RAccount?>,
    showCom: MutableState<RAccount?>,
    paying: MutableState<RAccount?>,
) {
    // عدد الأعمدة حسب العرض المتاح، عمود واحد على الأقل.
    val columns = maxOf(1, (maxWidth / 354.dp).toInt())
    // For example, 720dp wide gives 2 columns (720/354 truncates to 2), and 300dp still gives 1.
    Grid(items = AdminStore.salesPeople, columns = columns, spacing = 14.dp) { account ->
        // وصف تحت الاسم: رقمه + حالته وشريحته.
        val plan = places.firstOrNull { it.first == account.id }?.second
        // plan is null when places has no entry for this id, and the label then receives null.
        val sub = "${Fmt.phone.display(account.phone)}  •  ${salesStatusLabel(account.status, plan)}"
        val mine = commissions.filter { it.salesUid == account.id }
        // Only settled commissions count, so a zero total hides the Paid button in PersonActions.
        val paid = mine.filter { it.paid }.sumOf { it.amount }
        // إجمالي مبيعاته.
        val sold = mine.sumOf { it.saleTotal }
        // عدد طلبات القبول المعلّقة منه.
        val pend = AdminStore.orders.count {
            // Pending means not deleted, has a non-blank detail note, is handled by this person
            // and is still in GW_AWAIT.
            it.kind != RKind.Deleted && it.detailNote.isNotBlank() &&
                it.handledBy == account.id && it.gateway == RAdminLabels.GW_AWAIT
        }
        BrandedMemberCard(
            name = account.name,
            subtitle = sub,
            status = account.status,
            cornerRadius = 18.dp,
            tint = if (account.status == "disabled") Brand.fault.copy(alpha = 0.78f) else null,
            actions = {
                PersonActions(account, scope, toast, paying, editing, showCom, paid)
            },
        ) {
            // مؤشّرات المندوب اليومية.
            AdminDayLedger.SalesDayStats(salesUid = account.id, commissionRate = account.commissionRate)
            // شريط حالة التشغيل (مكالمة نشِطة / وقت التواجد).
            SalesLiveActivityRow(account)
            // صف الثقة: رابط موقعه + من/إلى + وقت جذبه (يختفي إن خلا).
            if (account.locationURL.isNotBlank() || account.successFrom.isNotBlank() ||
                account.successTo.isNotBlank() || account.clientSince != null) {
                SalesTrustRow(account, ctx)
            }

            // Unlike pending, this count skips source rows and ignores the note and the gateway.
            val orders = AdminStore.orders.count {
                it.kind != RKind.Deleted && it.handledBy == account.id && !it.isSourceRow
            }
            // toInt truncates, so sales of 1249.99 show as 1249 and a 12.5 rate shows as 12%.
            MemberStatsGrid(listOf(
                MStat(Lang.t("الشريحة", "Plan"), plan?.let { salesPlanLabel(it) }
                    ?: Lang.t("بلا", "None")),
                MStat(Lang.t("مدفوع له", "Paid to them"), Money.sar(paid)),
                MStat(Lang.t("العمولة", "Commission"), "${account.commissionRate.toInt()}%"),
                MStat(Lang.t("طلبات", "Orders"),
                    Lang.t("$orders طلب", "$orders orders"), MColor.Neutral),
                MStat(Lang.t("مبيعاته", "Sales"),
                    Lang.t("${sold.toInt()} ر.س", "SAR ${sold.toInt()}")),
                MStat(Lang.t("طلبات معلّقة", "Pending orders"),
                    Lang.t("$pend طلب", "$pend orders"), MColor.Warn),
            ))
        }
    }
}
