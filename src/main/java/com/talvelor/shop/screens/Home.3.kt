package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.ui.LocalIsPushed
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastState

/**
 * Pages with no provider above them get a default PageBar. Because the local is static, supplying
 * a new value recomposes the whole subtree below it.
 */
private val LocalPageBar = staticCompositionLocalOf { PageBar() }

@Composable
fun DashPage(
    title: String,
    state: ToastState? = null,
    showBack: Boolean = true,
    maxWidth: Int = 1200,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val bar = LocalPageBar.current
    // On a pushed page the shared bar's leading and trailing slots are dropped, so only this
    // page's own back control and actions show.
    val pushed = LocalIsPushed.current
    RPage(
        title = title,
        state = state,
        start = if (pushed) null else bar.leading,
        maxWidth = maxWidth,
        actions = {
            actions()
            if (!pushed) bar.trailing?.invoke()
        },
        content = content,
    )
}

// In-shop context switching: "back" (only while an admin is inside a shop) and "open cashier".
@Composable
fun SwitchButtons() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        if (ShopStore.adminInShop) {
            // The label depends on isSales(), but either way tapping leaves the shop.
            SoftButton(
                if (ShopStore.isSales()) Lang.t("رجوع لصفحة المبيعات", "Back to my sales page")
                else Lang.t("رجوع لإدارة نِمبس", "Back to Nimbus admin"),
                iconSystem = "arrow.uturn.backward",
            ) { ShopStore.adminLeaveShop() }
        }
        PrimaryButton(
            Lang.t("افتح الكاشير", "Open cashier"),
            iconSystem = "bell.and.waves.left.and.right.fill",
        ) { ShopStore.setChoice(StartChoice.Cashier) }
    }
}
