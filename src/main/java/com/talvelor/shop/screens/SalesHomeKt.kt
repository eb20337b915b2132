package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastHost
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.barsPadding
import kotlinx.coroutines.launch

internal fun sar(v: Double): String = Money.sar(v)

/**
 * بوابة مندوب المبيعات.
 */
@Composable
fun SalesHome() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val store: SalesStore = remember { SalesStore() }
    val toast: ToastState = remember { ToastState() }
    // The saved tab under "rnsl-tab" is read only once, when this screen first composes, and falls
    // back to "home" when nothing is stored.
    val tab: MutableState<String> = remember { mutableStateOf(Prefs.str("rnsl-tab") ?: "home") }
    val signOutOpen: MutableState<Boolean> = remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.load() }

    val choices = listOf(
        Choice("home", Lang.t("الرئيسية", "Home"), "house.fill"),
        Choice("add", Lang.t("أضف محل", "Add a shop"), "plus.circle.fill"),
        Choice("places", Lang.t("الزيارات", "Visits"), "map.fill"),
        Choice("money", Lang.t("عمولاتي", "My commission"), "banknote.fill"),
        Choice("prices", Lang.t("الأسعار والعروض", "Prices & offers"), "tag.fill"),
        Choice("guide", Lang.t("دليل المندوب", "Sales guide"), "book.fill"),
        Choice("show", Lang.t("العرض للعميل", "Showcase"), "play.rectangle.fill"),
    )

    Box(modifier = androidx.compose.ui.Modifier.fillMaxSize().background(Brand.page).barsPadding()) {
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Capped at 900dp and centred by TopCenter, so wide screens get a readable column.
            Column(
                modifier = androidx.compose.ui.Modifier.widthIn(max = 900.dp).fillMaxWidth().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                PageHeader(
                    title = Lang.t("أهلاً، ", "Hello, ") + store.name.ifEmpty { ShopStore.adminName },
                    subtitle = Lang.t("فريق مبيعات نوفا", "Nova sales team"),
                )

                BigChoices(choices = choices, value = currentTab(tab), columns = 3, onChange = { go(tab, it) })

                when {
                    // The full loader shows only while meId is still 0, so a later refresh keeps
                    // the current pane on screen.
                    store.loading && store.meId == 0 -> {
                        Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(top = 30.dp), contentAlignment = Alignment.Center) {
                            TalvelorLoader(size = 44.dp)
                        }
                    }
                    // A "notsales" error swaps every pane for this message. The footnote below
                    // skips that value so it is not shown twice.
                    store.error == "notsales" -> {
                        Text(
                            text = Lang.t("هذا الحساب مو حساب مبيعات.", "This account isn’t a sales account."),
                            color = Brand.sub,
                        )
                    }
                    else -> {
                        // These keys must match the Choice ids above. Any unknown or stale stored
                        // value falls through to the home pane.
                        when (currentTab(tab)) {
                            "places" -> SalesPlacesPane(store, toast)
                            "prices" -> SalesPrices(store, toast)
                            "show" -> SalesShowcase(store)
                            "add" -> SalesAddShop(store, context, { make(scope, toast, store) }, open = { url -> openLink(context, url) })
                            "guide" -> SalesGuide(store.code, go = { go(tab, it) })
                            "money" -> SalesMoney(store)
                            else -> SalesHomePane(store, toast, { make(scope, toast, store) })
                        }
                    }
                }

                if (store.error.isNotEmpty() && store.error != "notsales") {
                    Text(text = store.error, color = Brand.red, style = TS.Footnote.brand())
                }

                SoftButton(
                    title = Lang.t("حدّث", "Refresh"),
                    symbol = "arrow.clockwise",
                    onClick = { refresh(scope, store) },
                )
                SoftButton(
                    title = Lang.t("تسجيل الخروج", "Sign out"),
                    onClick = { setSignOutOpen(signOutOpen, true) },
                )
            }
        }
        // The host sits in the outer Box, outside the scrolling one, so toasts stay in place while
        // the content scrolls.
        ToastHost(this, toast)
    }

    val current = isSignOutOpen(signOutOpen)
    // Drawn after the page Box, so the dialog appears above the page and the toasts.
    TalvelorConfirm(
        open = current,
        symbol = "rectangle.portrait.and.arrow.right",
        title = Lang.t("تسجيل الخروج؟", "Sign out?"),
        message = "",
        confirmTitle = Lang.t("تسجيل الخروج", "Sign out"),
        destructive = true,
        onCancel = { setSignOutOpen(signOutOpen, false) },
        onConfirm = { scope.launch { signOut() } },
    )
}
