/*
 * Renders the admin shops page inside the caller's Column: a header, status counts, action
 * buttons, a status filter, a search box, and then either a map or a list of shops. The caller
 * owns all state. This code only reads and writes the MutableState holders it is given, and it
 * shows exactly the `list` it receives. The stat tiles and the archive count read AdminStore
 * directly, so they do not follow the current filter or search.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.screens.MenuRow
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.FoundPlace
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.PlaceSearchBox
import com.talvelor.shop.ui.rr

import kotlinx.coroutines.CoroutineScope

// محتوى صفحة المحلات: إحصاءات، تصفية، بحث، ثم عرض قائمة أو خريطة.
@Composable
fun ColumnScope.ShopsAdminContent(
    list: List<RAccount>,
    scope: CoroutineScope,
    adding: MutableState<Boolean>,
    newInvoice: MutableState<Boolean>,
    showcase: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    filter: MutableState<String>,
    query: MutableState<String>,
    shopView: MutableState<String>,
    found: MutableState<FoundPlace?>,
    picked: MutableState<RAccount?>,
    addingPlace: MutableState<FoundPlace?>,
    nav: Nav,
    nfcFor: MutableState<RAccount?>,
) {
    PageHeader(
        Lang.t("المحلات", "Shops"),
        Lang.t("كل عملاء نحلة وحالة اشتراكهم.", "Every Nahla customer and their subscription."),
    )

    val shops = AdminStore.shops
    // The "new" and "paused" statuses both count as waiting. Revenue sums mrr over active shops
    // only: two active shops at 100 and 50 plus a trial at 80 gives 150.
    StatGrid(
        listOf(
            Triple(Lang.t("نشط", "Active"), shops.count { it.status == "active" }.toString(), "checkmark.seal.fill"),
            Triple(Lang.t("فترة تجربة", "On trial"), shops.count { it.status == "trial" }.toString(), "hourglass"),
            Triple(Lang.t("بانتظار التفعيل", "Waiting for activation"), shops.count { it.status == "new" || it.status == "paused" }.toString(), "tray.full.fill"),
            Triple(Lang.t("الدخل الشهري", "Monthly revenue"), Money.sar(shops.filter { it.status == "active" }.sumOf { it.mrr }), "chart.line.uptrend.xyaxis"),
        ),
    )

    // The dialog flags and the busy flag are handed to shopsFlowButtons as the same holders the
    // caller owns.
    FlowButtons(shopsFlowButtons(scope, adding, newInvoice, showcase, busy))

    // المصنّف
    val filters = listOf(
        "all" to Lang.t("الكل", "All"),
        "new" to AdminText.status("new"),
        "paused" to AdminText.status("paused"),
        "trial" to AdminText.status("trial"),
        "active" to AdminText.status("active"),
        "disabled" to AdminText.status("disabled"),
        "archived" to "${Lang.t("الأرشيف", "Archive")} (${AdminStore.allShops.count { it.archived && it.parentId == null }})",
    )
    // Each key here is the raw string written into filter. The archive label counts archived
    // top-level shops (parentId null) across allShops, whatever filter is active.
    FilterChips(filters, filter.value) { filter.value = it }

    SearchBox(
        query.value,
        Lang.t("ابحث بالاسم، الإيميل، الجوال أو المدينة", "Search name, email, phone or city"),
    ) { query.value = it }

    BigChoices(
        listOf(
            Choice("list", Lang.t("قائمة", "List"), "list.bullet.rectangle.fill"),
            Choice("map", Lang.t("خريطة", "Map"), "map.fill"),
        ),
        selected = shopView.value,
        columns = 2,
    ) { shopView.value = it }

    // Map mode is chosen only by the exact value "map". Any other value falls through to the list
    // layout.
    if (shopView.value == "map") {
        // شريط البحث يعلو الخريطة
        PlaceSearchBox({ place -> found.value = place; picked.value = null })
        // A place found by the search above also clears picked, so the found-place card replaces
        // any selected shop card. Adding copies the place into addingPlace, and dismissing clears
        // found.
        found.value?.let { place ->
            FoundPlaceCard(place, { addingPlace.value = place }) { found.value = null }
        }
        // found is passed so the map can show the searched place. Tapping a marker stores that
        // shop in picked.
        ShopsMapView(list, mapH = 480.dp, found = found.value) { picked.value = it }
        // Unlike the list cards, this card gets no NFC lambda.
        picked.value?.let { shop -> ShopCard(shop, onTap = { openShop(nav, shop) }) }
        // Only shops in the passed list are counted. For example, 3 of them without a location
        // produces "3 shops have no location yet".
        val missing = list.count { !it.hasLocation }
        if (missing > 0) {
            Text(
                Lang.t(
                    "$missing محل بدون موقع. افتح المحل واضغط «الموقع» لتحديده.",
                    "$missing shops have no location yet. Open a shop and tap Location to set it.",
                ),
                style = TS.Subheadline.brand(), color = Brand.sub,
            )
        }
    } else {
        // The note text depends on whether a query is typed. The layout below still runs and draws
        // nothing for an empty list.
        if (list.isEmpty()) {
            EmptyNote(
                if (query.value.isEmpty()) Lang.t("ما فيه محلات هنا", "No shops here")
                else Lang.t("ما فيه نتائج", "No matches"),
            )
        }
        
        // Column count comes from the available width: below 560dp it is one stacked column, from
        // 560dp to under 1100dp it is two, and 1100dp or more gives three.
        BoxWithConstraints { val width = maxWidth; Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (width >= 560.dp) {
                // شاشة عريضة: شبكة تملأ العرض. كلما ضاق العمود سقط واحد.
                val cols = if (width >= 1100.dp) 3 else 2
                // With 5 shops and 2 columns, chunked gives rows of 2, 2 and 1.
                list.chunked(cols).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        row.forEach { shop ->
                            Box(Modifier.weight(1f)) {
                                ShopCard(shop, onTap = { openShop(nav, shop) }) { nfcFor.value = shop }
                            }
                        }
                        // For a last row holding 1 shop in a 2-column grid, one weighted Spacer
                        // keeps that card at half width instead of stretching it.
                        repeat(cols - row.size) { Spacer(Modifier.weight(1f)) } // يمنع تمطّط الناقصة
                    }
                }
            } else {
                // Narrow screens stack cards full-width, keeping both the open and NFC actions.
                list.forEach { shop ->
                    ShopCard(shop, onTap = { openShop(nav, shop) }) { nfcFor.value = shop }
                }
            }
        } }
    }

    // ── المحل التجريبي ─────────────────────────────────────────
    AdminStore.demo?.let { demo ->
        Box(Modifier.clip(rr(16.dp)).background(Brand.card)) {
            // The demo shop appears only when AdminStore.demo is non-null. It opens through the
            // same openShop path as listed shops.
            MenuRow(
                "play.rectangle.fill", Lang.t("المحل التجريبي", "Demo shop"),
                demo.title,
            ) { openShop(nav, demo) }
        }
    }

}
