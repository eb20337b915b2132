package com.talvelor.shop.admin

import android.content.Context

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Fmt
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.RCard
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
    Grid(items = AdminStore.salesPeople, columns = columns, gap = 14.dp) { account ->
        // وصف تحت الاسم: رقمه.
        val sub = Fmt.phone.display(account.phone)
        // Only owed commissions count, so a zero total hides the Paid button in PersonActions.
        val owed = owed(commissions, account)
        RCard {
            Text(account.name, style = brand(TS.Headline, heavy), maxLines = 1)
            Text(sub, style = brand(TS.Caption), color = Brand.sub)
            FlowButtons {
                PersonActions(account, scope, toast, paying, editing, showCom, owed)
            }
        }
    }
}
