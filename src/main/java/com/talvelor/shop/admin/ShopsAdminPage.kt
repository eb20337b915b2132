/*
 * Shows the Shops admin section and the sheets it opens. ShopsAdminPage keeps the page state in
 * remembered MutableStates and filters AdminStore.allShops by the chosen chip and the search text.
 * It hands the list and those states to ShopsAdminContent, which shows the list or the map. When a
 * sheet state is set, the matching form is composed after the scroll and clears its state on
 * dismiss. ShopCard, ShopsMapView and FoundPlaceCard draw one shop, the map of shops and a
 * searched place, and NfcSheet saves one shop's NFC switch.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.DemoWebScreen
import com.talvelor.shop.screens.ToggleRow
import com.talvelor.shop.ui.FoundPlace
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.MapPin
import com.talvelor.shop.ui.MapWeb
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The Shops section: KPIs, chips, search, then the list or the map (ShopsAdminContent). */
@Composable
fun ShopsAdminPage() {
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val adding = remember { mutableStateOf(false) }
    val newInvoice = remember { mutableStateOf(false) }
    val showcase = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val filter = remember { mutableStateOf("all") }
    val query = remember { mutableStateOf("") }
    val shopView = remember { mutableStateOf("list") }
    val found = remember { mutableStateOf<FoundPlace?>(null) }
    val picked = remember { mutableStateOf<RAccount?>(null) }
    val addingPlace = remember { mutableStateOf<FoundPlace?>(null) }
    val nfcFor = remember { mutableStateOf<RAccount?>(null) }

    // Main accounts only (branches open from their shop); the archive chip shows the archived ones.
    val list = AdminStore.allShops.filter { a ->
        a.parentId == null && !a.isDemo &&
            (if (filter.value == "archived") a.archived else !a.archived && (filter.value == "all" || a.status == filter.value)) &&
            (query.value.isEmpty() || listOf(a.shop, a.name, a.email, a.phone, a.city).joinToString(" ").contains(query.value.trim(), true))
    }

    // The list leaves out branches (non-null parentId) and demo accounts. The "archived" chip
    // shows only archived shops, "all" shows every non-archived one, and any other chip value
    // shows non-archived shops with exactly that status. Search joins shop, name, email, phone and
    // city with spaces and matches the trimmed query while ignoring case, so "jed" finds a shop in
    // "Jeddah"; a query of only spaces trims to empty and matches every shop.
    AdminScroll(AdminSection.Shops.title()) {
        ShopsAdminContent(list, scope, adding, newInvoice, showcase, busy, filter, query, shopView,
            found, picked, addingPlace, nav, nfcFor)
    }

    if (adding.value) AccountFormView(null, "client", { adding.value = false })
    // A place found on the map opens the new-shop form prefilled with its name, phone, city,
    // coordinates and address. Dismissing clears both the place and found, so the pick marker
    // leaves the map too.
    addingPlace.value?.let { p ->
        AccountFormView(RAccount(shop = p.name, phone = p.phone, city = p.city, lat = p.lat, lng = p.lng, address = p.address),
            "client", { addingPlace.value = null; found.value = null })
    }
    if (newInvoice.value) InvoiceFormView(null, null) { newInvoice.value = false }
    if (showcase.value) DemoWebScreen { showcase.value = false }
    nfcFor.value?.let { a -> NfcSheet(a) { nfcFor.value = null } }
}

/** The chips above the list: add shop, invoice, showcase, demo cashier. */
internal fun shopsFlowButtons(
    scope: CoroutineScope,
    adding: MutableState<Boolean>,
    newInvoice: MutableState<Boolean>,
    showcase: MutableState<Boolean>,
    busy: MutableState<Boolean>,
): @Composable () -> Unit = { ShopsAdminChips(scope, adding, newInvoice, showcase, busy)() }

/** Opens a shop's detail page. */
fun openShop(nav: Nav, shop: RAccount) = nav.push { ShopAdminDetail(shop.id) }

/** One shop in the list: title, status, owner and city, plan and revenue, NFC chip. */
@Composable
fun ShopCard(shop: RAccount, onTap: () -> Unit, onNfc: (() -> Unit)? = null) {
    Column(
        Modifier.fillMaxWidth().pressable(scale = 0.98f, onClick = onTap).clip(rr(18.dp))
            .background(Brand.card).border(1.dp, Brand.line, rr(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(shop.title, Modifier.weight(1f), style = brand(TS.Headline, heavy), maxLines = 1)
            Pill(AdminText.status(shop.status), AdminText.statusColor(shop.status))
        }
        // Empty parts are dropped before joining, so a shop with no owner name in Jeddah reads
        // "Jeddah" with no stray separator.
        Text(listOf(shop.name, shop.city).filter { it.isNotEmpty() }.joinToString(" · "),
            color = Brand.sub, style = brand(TS.Subheadline), maxLines = 1)
        // daysLeft adds a trial note: null adds nothing, 0 or more reads like " · 3 days left",
        // and a negative value reads " · trial ended". Test accounts also get " · test" appended.
        Text(AdminText.plan(shop) + " · " + Money.sar(shop.mrr) +
            (shop.daysLeft?.let { d -> if (d >= 0) Lang.t(" · باقي $d أيام", " · $d days left") else Lang.t(" · انتهت التجربة", " · trial ended") } ?: "") +
            (if (shop.isTest) Lang.t(" · تجريبي", " · test") else ""),
            color = Brand.sub, style = brand(TS.Caption))
        // The NFC row appears only when onNfc is passed; the branch cards on a shop's page pass
        // none.
        if (onNfc != null) ShopsAdminPageNfcRow(shop, onNfc)
    }
}

/** The shops with a location as pins, and a found place as the pick marker. */
@Composable
fun ShopsMapView(list: List<RAccount>, mapH: Dp, found: FoundPlace?, onPick: (RAccount) -> Unit) {
    // Only shops with a location become pins. A selected pin's id is looked up in this same
    // filtered list, and an id not found there is ignored. fitKey is the pin count, so it changes
    // whenever filtering adds or removes pinned shops. pick and focus both come from the found
    // place and are null when there is none.
    val shown = list.filter { it.hasLocation }
    MapWeb(
        Modifier.fillMaxWidth().height(mapH).clip(rr(18.dp)).border(1.dp, Brand.line, rr(18.dp)),
        pins = shown.map { MapPin(it.id, it.lat, it.lng, it.title, AdminText.statusHex(it.status)) },
        pick = found?.let { PickedPlace(it.lat, it.lng, it.address) },
        focus = found?.let { it.lat to it.lng },
        onPinSelect = { id -> shown.firstOrNull { it.id == id }?.let(onPick) },
        fitKey = shown.size,
    )
}

/** A place found by the search box, with "Add as shop" and a close button. */
@Composable
fun FoundPlaceCard(place: FoundPlace, onAdd: () -> Unit, onClose: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(rr(18.dp)).background(Brand.card).border(1.dp, Brand.amber, rr(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(place.name, style = brand(TS.Headline, heavy))
        // Address, city and phone are joined the same way as on the shop card, skipping empty
        // ones.
        Text(listOf(place.address, place.city, place.phone).filter { it.isNotEmpty() }.joinToString(" · "),
            color = Brand.sub, style = brand(TS.Subheadline))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PrimaryButton(Lang.t("إضافة كمحل", "Add as shop"), Modifier.weight(1f), onClick = onAdd)
            SoftButton(Lang.t("إغلاق", "Close"), Modifier.weight(1f), onClick = onClose)
        }
    }
}

/** The NFC add-on switch of one shop; saved on the account as x_nfc_on. */
@Composable
private fun NfcSheet(account: RAccount, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The switch starts from the stored nfcOn and changes only this local state until submit.
    val on = remember { mutableStateOf(account.nfcOn) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    AdminForm(Lang.t("إضافة NFC", "NFC add-on") + " · " + account.title, onDismiss, null, busy.value, error.value, {
        // The sheet closes only after the save succeeds. On failure it stays open with the error
        // message, and busy is reset either way.
        scope.launch {
            busy.value = true
            try {
                AdminStore.save("x_talvelor_account", account.id, mapOf("x_nfc_on" to on.value))
                onDismiss()
            } catch (e: CancellationException) { throw e } catch (e: Exception) { error.value = e.message ?: "" }
            busy.value = false
        }
    }) {
        ToggleRow(Lang.t("إضافة NFC مفعّلة", "NFC add-on on"), on.value) { on.value = it }
    }
}
