/*
 * Renders the admin page for one shop account and the sheets opened from it. ShopAdminDetail looks
 * the account up in AdminStore. AccountDetailScreen then lays out its actions, branches, invoices,
 * WhatsApp log, staff logins and note. Each action either sets a remembered state or launches a
 * suspend call in the screen's coroutine scope. A state that is set composes its sheet at the end
 * of AccountDetailScreen, and the sheet's onDismiss clears it again. Server failures become toast
 * or form error text, while CancellationException is rethrown so that leaving the screen still
 * cancels running work.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.Ltr
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.TalvelorMiniLoader
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A shop's page, looked up by id in the loaded accounts. */
@Composable
fun ShopAdminDetail(accountId: Int) {
    // AdminStore.account gives null when the id is not among the loaded accounts, and then only
    // the not-found note is shown.
    val a = AdminStore.account(accountId)
    if (a == null) AdminScroll(Lang.t("المحل", "Shop"), content = ShopNotFoundContent)
    else AccountDetailScreen(a)
}

/** A label over its value, on a light tile. */
@Composable
fun InfoTile(label: String, value: String) {
    Column(
        Modifier.fillMaxWidth().clip(rr(12.dp)).background(Brand.page).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(label, color = Brand.sub, style = brand(TS.Caption))
        Text(value, style = brand(TS.Subheadline, FontWeight.Bold))
    }
}

/** An icon and a text in a round chip; [ltr] keeps emails and numbers left to right. */
@Composable
fun InfoChip(icon: String, text: String, ltr: Boolean = false, onClick: (() -> Unit)? = null) {
    // The chip is built as a lambda so the same content can be placed with or without the Ltr
    // wrapper below. pressable is added only when onClick is given, so display-only chips take no
    // taps.
    val chip = @Composable {
        Row(
            Modifier.then(if (onClick != null) Modifier.pressable(onClick = onClick) else Modifier)
                .clip(CircleShape).background(Brand.page).padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SF(icon, Brand.amber, 15.dp)
            Text(text, style = brand(TS.Subheadline, FontWeight.SemiBold), maxLines = 1)
        }
    }
    // With ltr set, the chip is wrapped in Ltr, so text such as an email keeps left-to-right order
    // inside a right-to-left Arabic layout.
    if (ltr) Ltr { chip() } else chip()
}

/** Everything about one shop and what the team can do with it. */
@Composable
fun AccountDetailScreen(account: RAccount) {
    // The fresh copy after each reload.
    val a = AdminStore.account(account.id) ?: account
    val ctx = LocalContext.current
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    val editing = remember { mutableStateOf(false) }
    val branching = remember { mutableStateOf(false) }
    val placing = remember { mutableStateOf(false) }
    val offering = remember { mutableStateOf(false) }
    val member = remember { mutableStateOf<RMember?>(null) }
    val addingMember = remember { mutableStateOf(false) }
    val invoice = remember { mutableStateOf<Int?>(null) }
    // Keyed on a.notes: while the stored note stays the same, the draft keeps the user's edits
    // across recompositions, and when a reload brings a different note the draft restarts from it.
    val note = remember(a.notes) { mutableStateOf(a.notes) }

    // The tile list is rebuilt on every composition from the fresh copy a, so the conditional
    // tiles follow the current status. The lambdas that call scope.launch end in Unit, so they
    // return Unit instead of the launched Job and fit the () -> Unit in the pair.
    val tiles = buildList<Triple<String, String, Pair<Color, () -> Unit>>> {
        add(Triple(Lang.t("لوحة المحل", "Dashboard"), Lang.t("افتح كمدير", "Open as admin"),
            Brand.navy to { scope.launch { openDashboard(a) }; Unit }))
        add(Triple(Lang.t("الكاشير", "Cashier"), Lang.t("افتح كمدير", "Open as admin"),
            Brand.amber to { scope.launch { openCashier(a) }; Unit }))
        add(Triple(Lang.t("تعديل", "Edit"), a.title, Brand.sub to { editing.value = true }))
        // Status decides which of Activate and Trial appear: an "active" shop gets only Trial, a
        // "trial" shop gets only Activate, and any other status gets both.
        if (a.status != "active") add(Triple(Lang.t("تفعيل", "Activate"), AdminText.status(a.status),
            Brand.green to { scope.launch { activateAccount(a, toast) }; Unit }))
        if (a.status != "trial") add(Triple(Lang.t("تجربة", "Trial"), Lang.t("٧ أيام", "7 days"),
            AdminText.blue to { scope.launch { startTrial(a, toast) }; Unit }))
        add(Triple(if (a.archived) Lang.t("رجّعه", "Restore") else Lang.t("أرشفة", "Archive"),
            if (a.archived) Lang.t("من الأرشيف", "From the archive") else Lang.t("مع فروعه", "With its branches"),
            Brand.red to { scope.launch { toggleArchive(a, toast) }; Unit }))
        add(Triple(Lang.t("فرع جديد", "Add branch"), Lang.t("${AdminStore.branches(a.id).size} فرع", "${AdminStore.branches(a.id).size} branches"),
            AdminText.orange to { branching.value = true }))
        add(Triple(Lang.t("الموقع", "Location"), if (a.hasLocation) Lang.t("محدد", "Set") else Lang.t("غير محدد", "Not set"),
            AdminText.blue to { placing.value = true }))
        // When OfferText.note returns an empty string for the shop's offer, the subtitle falls
        // back to the "Give an offer" prompt.
        add(Triple(Lang.t("عرض", "Offer"), OfferText.note(a.offerNote).ifEmpty { Lang.t("أعطه عرض", "Give an offer") },
            Brand.amber to { offering.value = true }))
        // This tile is shown only when the shop has a login. The link goes out by email, and the
        // toast confirms only after sendPassword returns without throwing.
        if (a.hasLogin) add(Triple(Lang.t("كلمة المرور", "Password"), Lang.t("أرسل رابط", "Send a link"),
            Brand.navy to {
                scope.launch {
                    // CancellationException is caught first and rethrown, so a cancelled coroutine
                    // is not turned into an error toast. Any other exception shows its message, or
                    // an empty toast when the message is null.
                    try { sendPassword(a, "email"); toast.show(Lang.t("أرسلنا الرابط", "Link sent")) }
                    catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
                }; Unit
            }))
    }

    AdminScroll(a.title, toast) {
        RCard { with(AccountDetailColumnContent(a, ctx)) { invoke() } }
        BoxWithConstraints { with(TilesGridContent(tiles)) { invoke() } }

        val branches = AdminStore.branches(a.id)
        if (branches.isNotEmpty()) {
            Text(Lang.t("الفروع", "Branches"), style = brand(TS.Title3, heavy))
            for (b in branches) ShopCard(b, { openShop(nav, b) })
        }

        Text(Lang.t("الفواتير", "Invoices"), style = brand(TS.Title3, heavy))
        // Invoices come from the store's loaded list, filtered by this account. A tap stores the
        // invoice id, which opens AdminInvoiceSheet at the end of the screen.
        val invoices = AdminStore.invoices.filter { it.accountId == a.id }
        if (invoices.isEmpty()) EmptyNote(Lang.t("ما فيه فواتير", "No invoices"))
        for (i in invoices) InvoiceRowView(i, false) { invoice.value = i.id }

        Text(Lang.t("واتساب", "WhatsApp"), style = brand(TS.Title3, heavy))
        WhatsAppSection(a, scope)

        Text(Lang.t("حسابات الدخول", "Staff logins"), style = brand(TS.Title3, heavy))
        // Only staff logins whose accountId matches this shop are listed. A null lastLogin shows
        // "Not signed in yet" instead of a date.
        for (m in AdminStore.members.filter { it.accountId == a.id }) RCard {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(m.name, style = brand(TS.Headline, heavy))
                    Text(m.email, color = Brand.sub, style = brand(TS.Subheadline))
                    Text(m.lastLogin?.let { Lang.t("آخر دخول ", "Last sign in ") + DateText.day(it) }
                        ?: Lang.t("لم يسجل دخول بعد", "Not signed in yet"), color = Brand.sub, style = brand(TS.Caption))
                }
                if (m.status == "disabled") Pill(AdminText.status("disabled"), Brand.red)
            }
            FlowButtons {
                ChipButton(Lang.t("تعديل", "Edit"), "pencil") { member.value = m }
                if (m.hasLogin) ChipButton(Lang.t("رابط كلمة المرور", "Password link"), "key") {
                    scope.launch {
                        // PasswordSender is built for this member and then called with "email".
                        // Errors reach the toast with the same handling as the shop's password
                        // tile.
                        try { PasswordSender(m)("email"); toast.show(Lang.t("أرسلنا الرابط", "Link sent")) }
                        catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
                    }
                }
            }
        }
        ChipButton(Lang.t("إضافة حساب دخول", "Add a login"), "plus", ChipStyle.Primary) { addingMember.value = true }

        Text(Lang.t("ملاحظة", "Note"), style = brand(TS.Title3, heavy))
        ShopAdminDetailNoteText(note)
        // The save button shows only while the draft differs from the stored note. Saving writes
        // x_notes on the x_talvelor_account record with this id.
        if (note.value != a.notes) SoftButton(Lang.t("حفظ الملاحظة", "Save note")) {
            scope.launch {
                try { AdminStore.save("x_talvelor_account", a.id, mapOf("x_notes" to note.value)); toast.show(Lang.t("تم الحفظ", "Saved")) }
                catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
            }
        }
    }

    // Each sheet is composed while its state is set. MemberForm gets null for a new login or the
    // tapped member for an edit. The member and invoice states use their non-null value both as
    // the open flag and as the payload.
    if (editing.value) AccountFormView(a, "client", { editing.value = false })
    if (branching.value) BranchForm(a, toast) { branching.value = false }
    if (placing.value) LocationForm(a) { placing.value = false }
    if (offering.value) OfferPicker(a) { offering.value = false }
    if (addingMember.value) MemberForm(null, a) { addingMember.value = false }
    member.value?.let { m -> MemberForm(m, a) { member.value = null } }
    invoice.value?.let { id -> AdminInvoiceSheet(id) { invoice.value = null } }
}

/** The branch name, then AdminStore.addBranch. */
@Composable
private fun BranchForm(account: RAccount, toast: ToastState, onDismiss: () -> Unit) {
    // A blank name only sets the error and launches nothing. Otherwise the trimmed name goes to
    // addBranch together with the screen's toast, and once addBranch returns, busy is cleared and
    // the form closes.
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    AdminForm(Lang.t("فرع جديد", "Add branch"), onDismiss, Lang.t("إضافة", "Add"), busy.value, error.value, {
        if (name.value.isBlank()) error.value = Lang.t("اكتب اسم الفرع", "Enter the branch name")
        else scope.launch {
            busy.value = true
            addBranch(account, name.value.trim(), toast)
            busy.value = false
            onDismiss()
        }
    }) {
        RField(Lang.t("اسم الفرع", "Branch name"), required = true) { RText(name.value, { name.value = it }) }
    }
}

/** The shop's pin on the map. */
@Composable
internal fun LocationForm(account: RAccount, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The picker starts at the shop's stored coordinates and address; moving the pin changes only
    // this state until submit.
    val point = remember { mutableStateOf(PickedPlace(account.lat, account.lng, account.address)) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    AdminForm(Lang.t("موقع المحل", "Shop location"), onDismiss, null, busy.value, error.value, {
        scope.launch { savePlaceShop(account, onDismiss, busy, point, error) }
    }) {
        LocationPicker(point.value, { point.value = it }, 320.dp)
    }
}

/** The live offers; a tap gives one to the shop. */
@Composable
private fun OfferPicker(account: RAccount, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // busy holds the id of the offer being submitted, or null when idle. Any non-null value shows
    // the form as busy, and the guard in the row's click ignores taps until it clears.
    val busy = remember { mutableStateOf<Int?>(null) }
    val error = remember { mutableStateOf("") }
    // loadOffers runs once each time the sheet enters composition. Until OffersData.loaded is
    // true, a loader shows above whatever offers are already held, and only active offers are
    // listed.
    LaunchedEffect(Unit) { loadOffers() }
    AdminForm(Lang.t("أعط عرض", "Give an offer"), onDismiss, null, busy.value != null, error.value) {
        if (!OffersData.loaded) TalvelorMiniLoader(Brand.amber)
        for (o in OffersData.offers.filter { it.active }) {
            Row(
                Modifier.fillMaxWidth().pressable(scale = 0.98f) {
                    if (busy.value == null) scope.launch { submitOffer(o, account, onDismiss, busy, error) }
                }.clip(rr(14.dp)).background(Brand.card).border(1.dp, Brand.line, rr(14.dp)).padding(14.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(o.name, style = brand(TS.Headline, heavy))
                    Text(o.summary(), color = Brand.sub, style = brand(TS.Subheadline))
                }
                if (busy.value == o.id) TalvelorMiniLoader(Brand.amber)
                else { val (label, color) = o.state(); Pill(label, color) }
            }
        }
    }
}

/** A staff login of the shop: name, and the email when new. */
@Composable
private fun MemberForm(member: RMember?, account: RAccount, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(member?.name ?: "") }
    val email = remember { mutableStateOf(member?.email ?: "") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    AdminForm(if (member == null) Lang.t("حساب دخول جديد", "New login") else member.name, onDismiss, null, busy.value, error.value, {
        when {
            name.value.isBlank() -> error.value = Lang.t("اكتب الاسم", "Enter the name")
            // Email is required only for a new login. Name is checked first, so when both are
            // blank only the name error shows.
            member == null && email.value.isBlank() -> error.value = Lang.t("اكتب الإيميل", "Enter the email")
            else -> scope.launch {
                // A new login sends its name, its email and the shop's account id. An edit sends
                // only the trimmed name, so this form never changes an existing login's email.
                saveMember(member, if (member == null) mapOf("x_name" to name.value.trim(), "x_email" to email.value.trim(),
                    "x_account_id" to account.id) else mapOf("x_name" to name.value.trim()), onDismiss, busy, error)
            }
        }
    }) {
        RField(Lang.t("الاسم", "Name"), required = true) { MemberNameField(name) }
        RField(Lang.t("الإيميل", "Email"), required = member == null) { MemberEmailField(member, email) }
    }
}

/** Template buttons and the shop's WhatsApp log. */
@Composable
private fun WhatsAppSection(account: RAccount, scope: CoroutineScope) {
    // busy holds the template key being sent, or an empty string when none is being sent. note is
    // the line under the tiles, red when noteIsError is set and green otherwise.
    val busy = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val noteIsError = remember { mutableStateOf(false) }
    val list = remember { mutableStateOf<List<RWhatsApp>>(emptyList()) }
    // The effect is keyed on account.id, so the log reloads when the screen shows a different
    // shop; a failed load sets the error note instead of the list.
    LaunchedEffect(account.id) {
        try { list.value = loadWhatsApp(account) }
        catch (e: CancellationException) { throw e } catch (e: Exception) { noteIsError.value = true; note.value = e.message ?: "" }
    }
    // Each tile pairs an icon with a template key. Its label is the title RWhatsApp gives that
    // key, read from a placeholder record with id 0.
    val tiles = listOf(
        "hand.wave.fill" to "welcome", "doc.text.fill" to "bill_new", "bell.fill" to "bill_remind",
        "hourglass" to "trial", "pause.circle.fill" to "paused", "checkmark.seal.fill" to "receipt",
        "key.fill" to "password",
    ).map { (icon, key) -> Triple(icon, RWhatsApp(0, key, "", "", "", "", null).title, key) }
    ShopWhatsAppTiles(tiles, busy, scope, account, note, noteIsError, list, ::sendWhatsApp)
    if (note.value.isNotEmpty()) Text(note.value, color = if (noteIsError.value) Brand.red else Brand.green,
        style = brand(TS.Subheadline, FontWeight.SemiBold))
    // The empty-list note is hidden while noteIsError is set, so a load or send failure is not
    // followed by "No messages".
    if (list.value.isEmpty() && !noteIsError.value) EmptyNote(Lang.t("ما فيه رسائل", "No messages"))
    for (w in list.value) RCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(w.title, Modifier.weight(1f), style = brand(TS.Headline, heavy))
            Pill(RWhatsApp.statusText(w.status), RWhatsApp.statusColor(w.status))
        }
        Text(DateText.day(w.date), color = Brand.sub, style = brand(TS.Caption))
        if (w.problem.isNotEmpty()) Text(w.problem, color = Brand.red, style = brand(TS.Subheadline))
    }
}

/**
 * Reads at most 30 x_talvelor_wa records whose x_account_id equals this account's id, newest id
 * first, and wraps each one as an RWhatsApp.
 */
private suspend fun loadWhatsApp(account: RAccount): List<RWhatsApp> =
    Odoo.shared.searchRead("x_talvelor_wa", listOf(listOf("x_account_id", "=", account.id)), RWhatsApp.fields, 30, "id desc")
        .map { RWhatsApp(it) }

/** Asks the server to send the template [key] to the shop, then reads the log back. */
private fun sendWhatsApp(scope: CoroutineScope, busy: MutableState<String>, note: MutableState<String>, account: RAccount,
                         noteIsError: MutableState<Boolean>, list: MutableState<List<RWhatsApp>>, key: String) {
    scope.launch {
        busy.value = key
        try {
            val id = (Odoo.shared.call("x_talvelor_wa", "create", listOf(mapOf("x_account_id" to account.id, "x_kind" to "manual_$key"))) as? Number)?.toInt()
            list.value = loadWhatsApp(account)
            // create's result becomes the new id, or null if it is not a number, and is looked up
            // in the reloaded log. If it is not found, because the id is null or it fell outside
            // the 30 newest, sent is null and the note reads "Sent". Only a "failed" status shows
            // the server's problem text in red.
            val sent = list.value.firstOrNull { it.id == id }
            noteIsError.value = sent?.status == "failed"
            note.value = if (sent?.status == "failed") sent.problem else Lang.t("أرسلناها", "Sent")
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            noteIsError.value = true; note.value = e.message ?: ""
        }
        // busy is cleared after both the success path and the caught-error path.
        busy.value = ""
    }
}
