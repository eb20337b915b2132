/*
 * Builds four admin screens: the shop chat list with its new-chat form, the proposals (shop
 * visits) page with its form and map, and the reviews page. The pages read lists that AdminStore
 * holds (tickets, proposals, salesPeople). They filter those lists locally on every recomposition
 * by a status chip and a case-insensitive search text. Forms and confirm dialogs are shown as
 * overlays while a boolean or nullable state is set. Their coroutine work is handed to helpers
 * such as createShopTicket, saveProposal and proposalToShop, which get the screen's state holders
 * so they can read and update them from outside composition.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.screens.PlacesBulkForm
import com.talvelor.shop.screens.PlacesKit
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.screens.StarsRow
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.MapPin
import com.talvelor.shop.ui.MapWeb
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.StatTile
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Ticket list page: reloads the tickets on a loop and filters them by status and search text. It
 * shows one tappable row per ticket, and the row pushes that ticket's chat.
 */
@Composable
fun MessagesAdminPage() {
    val nav = LocalNav.current
    // One of "open", "answered", "closed" or "all"; the chip keys set below are the only values it
    // takes.
    var filter by remember { mutableStateOf("open") }
    var q by remember { mutableStateOf("") }
    var newChat by remember { mutableStateOf(false) }
    // Polls the tickets every 4 seconds while the page is shown.
    LaunchedEffect(Unit) {
        while (isActive) { AdminStore.loadTickets(); delay(4_000L) }
    }

    // "open" also keeps unread tickets of any status, so a closed ticket with unread true still
    // shows under "open"; "answered" and "closed" match the status exactly.
    val list = AdminStore.tickets.filter { t ->
        val f = if (filter == "all") true else (t.status == filter || (filter == "open" && t.unread))
        // The four text fields are joined with spaces and searched with ignoreCase, so "cafe"
        // matches a shop name "Cafe Nour" or a word in the message.
        val s = q.isEmpty() || listOf(t.title, t.message, t.author, t.shopName).joinToString(" ").contains(q, true)
        f && s
    }
    // The average covers every rated ticket, not just the filtered list. Ratings 5, 4 and 4 give
    // 13 / 3.0 = 4.33, shown as "4.3 ⭐ (3)". Locale.ENGLISH keeps a dot as the decimal separator
    // in both languages.
    val ratedAll = AdminStore.tickets.filter { it.rating > 0 }
    val avg = if (ratedAll.isEmpty()) "" else Lang.t("متوسط التقييم ", "Average rating ") +
        "%.1f ⭐ (%d)".format(Locale.ENGLISH, ratedAll.sumOf { it.rating } / ratedAll.size.toDouble(), ratedAll.size)

    AdminScroll(Lang.t("المحادثات", "Chats")) {
        // An empty average becomes null, so no subtitle is passed when no ticket has a rating.
        PageHeader(Lang.t("محادثات المحلات", "Shop chats"), avg.ifEmpty { null })
        ChipButton(Lang.t("محادثة جديدة مع محل", "New chat with a shop"), "square.and.pencil", ChipStyle.Primary) {
            newChat = true
        }
        FilterChips(listOf("open" to AdminText.ticket("open"), "answered" to AdminText.ticket("answered"), "closed" to AdminText.ticket("closed"), "all" to Lang.t("الكل", "All")),
            filter) { filter = it }
        SearchBox(q, Lang.t("ابحث في المحادثات", "Search chats")) { q = it }

        if (list.isEmpty()) EmptyNote(Lang.t("ما فيه محادثات هنا", "No chats here"))
        for (t in list) {
            // Unread tickets get a thicker amber border instead of the 1dp line border.
            Row(Modifier
                .fillMaxWidth()
                .pressable(scale = 0.98f) { nav.push { TicketSupportChat(t)() } }
                .clip(rr(18.dp))
                .background(Brand.card)
                .border(if (t.unread) 2.dp else 1.dp, if (t.unread) Brand.amber else Brand.line, rr(18.dp))
                .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Red beacon icon for urgent tickets, amber chat icon otherwise.
                Box(
                    Modifier.size(44.dp).clip(CircleShape)
                        .background(if (t.urgent) Brand.red else Brand.amber),
                    contentAlignment = Alignment.Center
                ) {
                    SF(
                        if (t.urgent) "light.beacon.max.fill" else "bubble.left.and.bubble.right.fill",
                        if (t.urgent) Color.White else Brand.amberInk, 18.dp,
                    )
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Falls back to the author when the ticket has no shop name.
                    Text(t.shopName.ifEmpty { t.author }, maxLines = 1, style = brand(TS.Headline,
                        if (t.unread) FontWeight.Black else FontWeight.Bold))
                    Text(
                        t.title + " · " + t.message, color = Brand.sub, maxLines = 1,
                        style = brand(TS.Subheadline)
                    )
                    // Empty parts are dropped before joining, so a missing author or date leaves
                    // no stray " · ".
                    Text(
                        listOf(t.author, DateText.day(t.lastAt)).filter { s -> s.isNotEmpty() }
                            .joinToString(" · "),
                        color = Brand.sub, style = brand(TS.Caption)
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
                    // Only "open" and "answered" get their own colors; any other status uses the
                    // muted sub color.
                    Pill(AdminText.ticket(t.status), when (t.status) { "open" -> Brand.amber; "answered" -> Brand.green; else -> Brand.sub })
                    if (t.rating > 0) StarsRow(t.rating, 11.dp)
                    if (t.unread) Box(Modifier.size(10.dp).clip(CircleShape).background(Brand.red))
                }
                SF("chevron.forward", Brand.sub, 14.dp)
            }
        }
    }
    // On success the form is closed and the ticket list is reloaded in ShopStore.scope. The new
    // chat is pushed by its id, since the reloaded list may not have it yet.
    if (newChat) NewShopChatView(
        onDismiss = { newChat = false },
        done = { ticketId ->
            newChat = false
            ShopStore.scope.launch { AdminStore.loadTickets() }
            nav.push { TicketIdSupportChat(ticketId)() }
        },
    )
}

/**
 * Form to open a chat with one shop. It checks its inputs in order and then launches
 * createShopTicket with the trimmed texts and its own state holders.
 */
@Composable
fun NewShopChatView(onDismiss: () -> Unit, done: (ticketId: Int) -> Unit) {
    val scope = rememberCoroutineScope()
    // 0 means no shop picked yet; the picker slot writes the chosen id here.
    val shopId = remember { mutableIntStateOf(0) }
    val subject = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    // busy and err are passed to createShopTicket as state holders so the launched call can set
    // them.
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }

    AdminForm(Lang.t("محادثة جديدة", "New chat"), onDismiss,
        Lang.t("ابدأ المحادثة", "Start chat"), busy.value, err.value, {
            val sub = subject.value.trim()
            val msg = message.value.trim()
            when {
                // The shop is checked first, so with no shop and empty texts only "Choose a shop"
                // is shown.
                shopId.intValue <= 0 -> {
                    err.value = Lang.t("اختر المحل", "Choose a shop")
                }
                // Both values are already trimmed, so a subject of only spaces counts as empty.
                sub.isEmpty() || msg.isEmpty() -> {
                    err.value = Lang.t("اكتب الموضوع والرسالة", "Add a subject and a message")
                }
                else -> scope.launch { createShopTicket(sub, msg, done, busy, shopId, err) }
            }
        }) {
        RField(Lang.t("المحل", "Shop"), required = true) { ShopPickerSlot(shopId)() }
        RField(Lang.t("الموضوع", "Subject"), required = true) { TitleFieldSlot(subject)() }
        RField(Lang.t("رسالتك", "Your message"), required = true) { MessageFieldSlot(message)() }
        Text(
            Lang.t(
                "يوصل المحل تنبيه على جواله ويقدر يرد عليك هنا.",
                "The shop gets an alert on their phone and can reply here.",
            ),
            color = Brand.sub, style = brand(TS.Caption),
        )
    }
}

/**
 * Proposals page: stats, a map of located visits, add and bulk-add buttons, status chips, search,
 * and the list. Its flags and nullable states pick which form overlays are shown.
 */
@Composable
fun ProposalsPage() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var filter by remember { mutableStateOf("all") }
    var q by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf(false) }
    // Non-null while a proposal's edit form is open; set from a list row or a map pin.
    var editing by remember { mutableStateOf<RProposal?>(null) }
    // Non-null while a proposal is being turned into a shop account.
    var toShop by remember { mutableStateOf<RProposal?>(null) }
    var bulking by remember { mutableStateOf(false) }
    // Success text from the last bulk add; empty hides it.
    var bulkNote by remember { mutableStateOf("") }

    val all = AdminStore.proposals
    val list = all.filter { p ->
        val f = (filter == "all") || p.status == filter
        val s = q.isEmpty() || listOf(p.name, p.area, p.city, p.contact, p.phone, p.notes, p.by)
            .joinToString(" ").contains(q, true)
        f && s
    }
    // Counted over all proposals, so the stats ignore the current filter and search.
    val won = all.count { it.status == "won" }

    AdminScroll(Lang.t("العروض", "Proposals")) {
        PageHeader(Lang.t("الزيارات والعروض", "Proposals"),
            Lang.t("المحلات اللي زرناها وعرضنا عليها جَرس.", "Shops we visited and offered Jaras to."))
        BoxWithConstraints { ProposalsStatsContent(all, won) }
        FlowButtons {
            ChipButton(Lang.t("زيارة جديدة", "New proposal"), "plus", ChipStyle.Primary) { adding = true }
            ChipButton(Lang.t("إضافة عدة محلات", "Add many shops"), "list.bullet", ChipStyle.Primary) { bulking = true }
        }
        if (bulkNote.isNotEmpty()) {
            Text(bulkNote, color = Brand.green,
                style = brand(TS.Subheadline, FontWeight.SemiBold))
        }

        // The map gets every proposal, not the filtered list.
        VisitsMap(all) { editing = it }

        val filters = listOf("all" to Lang.t("الكل", "All")) +
                AdminText.proposalStatuses.map { it to AdminText.proposal(it) }
        FilterChips(filters, filter) { filter = it }
        SearchBox(q, Lang.t("ابحث بالاسم أو المنطقة", "Search name or area")) { q = it }

        // Tells "no proposals yet" apart from "nothing matches the filter or search".
        if (list.isEmpty()) EmptyNote(
            if (all.isEmpty()) Lang.t("سجّل أول زيارة لمحل", "Add your first shop visit")
            else Lang.t("ما فيه نتائج", "No matches")
        )
        BoxWithConstraints { ProposalsList(list, scope, ctx, { toShop = it }) { editing = it } }
    }

    if (adding) ProposalFormView(null) { adding = false }
    // The first assignee option has an empty id for "unassigned"; sales people follow as id
    // strings.
    if (bulking) PlacesBulkForm(
        listOf("" to Lang.t("متاحة للفريق كله", "Up for grabs for the team"))
            + AdminStore.salesPeople.map { it.id.toString() to it.name },
        { bulking = false },
    ) { items, assignee, st, num, note ->
        val result = PlacesKit.addMany(items, assignee, st, false, num.toIntOrNull(), note)
        // Only a result starting with "ok:" shows the note and reloads AdminStore. The result
        // string is returned to the form in every case.
        if (result.startsWith("ok:")) {
            bulkNote = PlacesKit.resultText(result)
            AdminStore.load()
        }
        result
    }
    // Copied to a local val because a delegated local var can't be smart-cast to non-null.
    val ed = editing; if (ed != null) ProposalFormView(ed) { editing = null }
    val conv = toShop
    if (conv != null) AccountFormView(null, "client", { toShop = null }, conv) { shopId ->
        scope.launch { proposalToShop(conv, shopId) }
    }
}

/**
 * Add or edit form for one proposal; a null existing means a new one. Each field lives in a State
 * object, read here through a delegated var. The same object is handed to saveProposal or
 * proposalFormDelete so those suspend calls can read and write it.
 */
@Composable
fun ProposalFormView(existing: RProposal?, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // A new proposal starts with the signed-in admin name as its author.
    val formState = remember { mutableStateOf(existing ?: RProposal(by = ShopStore.adminName)) }
    var form by formState
    val dateState = remember { mutableStateOf(existing?.date ?: Date()) }
    var date by dateState
    val followState = remember { mutableStateOf<Date?>(existing?.followDate) }
    var followDate by followState
    // An empty PickedPlace is used when there's no existing proposal or it has no location.
    val placeState = remember {
        mutableStateOf(
            if (existing != null && existing.hasLocation) PickedPlace(existing.lat, existing.lng, existing.address)
            else PickedPlace()
        )
    }
    var place by placeState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errState = remember { mutableStateOf("") }
    var err by errState
    var deleting by remember { mutableStateOf(false) }
    val title = if (existing == null) Lang.t("زيارة جديدة", "New proposal")
        else Lang.t("تعديل ", "Edit ") + form.name

    AdminForm(title, onDismiss, null, busy, err, {
        // Clears any old error before checking again, so a fixed field no longer shows its
        // message.
        err = ""
        when {
            // Name is checked before area, so only one message shows at a time.
            form.name.isBlank() -> err = Lang.t("اكتب اسم المحل", "Enter the shop name")
            form.area.isBlank() -> err = Lang.t("اكتب المنطقة", "Enter the area")
            else -> scope.launch {
                saveProposal(existing, onDismiss, busyState, formState, dateState, followState, placeState, errState)
            }
        }
    }) {
        ProposalFields(existing, form, { form = it }, date, { date = it }, followDate, { followDate = it },
            place, { place = it }) { deleting = true }
    }
    val ex = existing
    // Delete is only offered for an existing proposal; ex is a local copy for the null check.
    if (ex != null) TalvelorConfirm(
        deleting, "trash.fill",
        Lang.t("حذف ${form.name}؟", "Delete ${form.name}?"),
        Lang.t("ما تقدر تتراجع بعدها.", "This can’t be undone."),
        Lang.t("حذف", "Delete"), true,
        { deleting = false },
    ) { scope.launch { proposalFormDelete(ex, onDismiss, errState) } }
}

/**
 * Shows only proposals with a location as colored pins, and opens the proposal whose pin is
 * tapped.
 */
@Composable
fun VisitsMap(proposals: List<RProposal>, onOpen: (RProposal) -> Unit) {
    val valid = proposals.filter { it.hasLocation }
    var fitKey by remember { mutableIntStateOf(0) }
    // The effect is keyed on the located ids, so fitKey goes up on first show and each time that
    // id list changes. MapWeb gets the new value.
    LaunchedEffect(valid.map { it.id }) { fitKey++ }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MapWeb(
            Modifier
                .fillMaxWidth()
                .height(320.dp)
                .clip(rr(18.dp))
                .border(1.dp, Brand.line, rr(18.dp)),
            valid.map { p ->
                MapPin(p.id, p.lat, p.lng, p.name, AdminText.proposalHex(p.status))
            },
            onPinSelect = { id -> valid.firstOrNull { it.id == id }?.let(onOpen) },
            fitKey = fitKey,
        )
        FlowButtons { }
    }
}

/**
 * Reviews page with two sources. App reviews are read once from the x_talvelor_review model.
 * Support reviews are built from rated tickets in AdminStore. A choice toggle picks which list is
 * shown.
 */
@Composable
fun ReviewsAdminPage() {
    // "app" = Jaras app ratings; "support" = support-chat ratings.
    var kind by remember { mutableStateOf("app") }
    val appReviews = remember { mutableStateOf<List<RReview>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val loadErr = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        try {
            AdminStore.loadTickets() // refreshes the tickets behind the support tab
            // No filter is given; 500 and "id desc" are passed as the row cap and the ordering.
            val rows = Odoo.shared.searchRead(
                "x_talvelor_review", emptyList(),
                listOf("x_rating", "x_name", "x_account_id", "x_author", "create_date"),
                500, "id desc",
            )
            appReviews.value = rows.map { r ->
                RReview(
                    Field.int(r["id"]), Field.int(r["x_rating"]), Field.str(r["x_name"]),
                    Field.m2oName(r["x_account_id"]), Field.str(r["x_author"]), Field.date(r["create_date"]),
                    false, "",
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so leaving the page stops the load; any other failure is
            // kept as an error message to show on the page.
            throw e
        } catch (e: Exception) {
            loadErr.value = e.message ?: Lang.t("تعذر تحميل التقييمات", "Couldn't load reviews")
        }
        // Cleared on failure too, so a failed load shows the error instead of a loader that
        // never ends.
        loading.value = false
    }

    // Rebuilt on every recomposition from the tickets, with isSupport true and the ticket title
    // kept for display.
    val support = AdminStore.tickets.filter { it.rating > 0 }.map {
        RReview(it.id, it.rating, it.ratingNote, it.shopName, it.author, it.lastAt,
            true, it.title)
    }
    val list = if (kind == "app") appReviews.value else support

    AdminScroll(Lang.t("التقييمات", "Reviews")) {
        PageHeader(Lang.t("التقييمات", "Reviews"),
            Lang.t("تقييم المحلات لتطبيق جَرس ولخدمة الدعم.", "How shops rate the Jaras app and our support."))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top) {
            // Each tile averages its own source through avgOf, whatever tab is chosen.
            StatTile(Lang.t("تقييم التطبيق", "App rating"), avgOf(appReviews.value),
                Modifier.weight(1f),
                Lang.t("${appReviews.value.size} تقييم", "${appReviews.value.size} reviews",),
                "star.fill")
            StatTile(Lang.t("تقييم الدعم", "Support rating"), avgOf(support),
                Modifier.weight(1f),
                Lang.t("${support.size} تقييم", "${support.size} reviews",),
                "bubble.left.and.bubble.right.fill")
        }
        BigChoices(
            listOf(
                Choice("app", Lang.t("التطبيق", "App"), "app.badge.fill"),
                Choice(
                    "support", Lang.t("الدعم", "Support"),
                    "bubble.left.and.bubble.right.fill",
                ),
            ),
            kind, 2,
        ) { kind = it }

        // The loader only shows on the app tab; the support tab shows at once from the tickets
        // already held.
        if (loading.value && kind == "app") {
            Box(Modifier.fillMaxWidth().padding(vertical = 30.dp), contentAlignment = Alignment.Center) {
                TalvelorLoader(44.dp)
            }
        } else if (loadErr.value.isNotEmpty()) {
            Text(loadErr.value, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
        } else if (list.isEmpty()) EmptyNote(Lang.t("ما فيه تقييمات بعد", "No reviews yet"))
        for (rv in list) RCard { ReviewRow(rv) }
    }
}

/** One review: stars and date, the shop, the chat's title for a support rating, the text and its author. */
@Composable
fun ReviewRow(rv: RReview) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        StarsRow(rv.stars, 16.dp)
        // The weighted empty Box takes the free width and pushes the date to the row's end.
        Box(Modifier.weight(1f))
        Text(DateText.day(rv.created), color = Brand.sub, style = brand(TS.Caption))
    }
    // Uses the author as the heading when the shop is empty.
    Text(rv.shop.ifEmpty { rv.author }, style = brand(TS.Headline, FontWeight.Bold))
    if (rv.isSupport && rv.title.isNotEmpty()) Text(rv.title, color = Brand.sub, style = brand(TS.Subheadline))
    if (rv.text.isNotEmpty()) Text(rv.text, style = brand(TS.Body))
    if (rv.author.isNotEmpty()) Text(rv.author, color = Brand.sub, style = brand(TS.Caption))
}

/**
 * Mean star count to one decimal, or "–" for no reviews. Stars 5 and 4 give 9 / 2.0 = "4.5".
 */
private fun avgOf(xs: List<RReview>): String =
    if (xs.isEmpty()) "–" else "%.1f".format(
        Locale.ENGLISH,
        xs.sumOf { it.stars } / xs.size.toDouble(),
    )
